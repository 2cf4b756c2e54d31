package org.sylenex.com.library.core;

/**
 * The text of the last search on the shelf, kept by SylenexApplication.
 */
public class SearchInfo {
	public String searchText = "";
}
