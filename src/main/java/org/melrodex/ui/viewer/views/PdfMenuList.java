package org.melrodex.ui.viewer.views;

/**
 * The type of the table of contents panel that PageBottomToolbarControls may hold; the reader
 * goes to the contents page through PageViewToolbarControls.getContentPage instead.
 */
public class PdfMenuList {
}
