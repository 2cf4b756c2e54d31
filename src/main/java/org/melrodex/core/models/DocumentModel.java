package org.melrodex.core.models;

public class DocumentModel {
}
