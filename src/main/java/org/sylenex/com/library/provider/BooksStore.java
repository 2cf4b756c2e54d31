package org.sylenex.com.library.provider;

import android.net.Uri;

public class BooksStore {
	public static final String AUTHORITY = "org.sylenex.com.library.provider.BooksStore";

	public static class Book {
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/books");
	}
}
