package org.melrodex.ui.viewer.views;

public class PdfMenuList {
}
