package org.sylenex.com.library.provider;

import android.net.Uri;

/**
 * The issues of the shelf, served by BooksProvider from table IssueInfo.
 */
public class BooksStore {
	public static final String AUTHORITY = "org.sylenex.com.library.provider.BooksStore";

	public static class Book {
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/books");
	}
}
