package org.melrodex.core;

public class PageIndex {
	public int viewIndex;
}
