package org.melrodex.core;

/**
 * The page the reader shows, counted from 0; of two pages side by side, the right one.
 */
public class PageIndex {
	public int viewIndex;
}
