/*
 * Holds the widgets and values of one cover cell in the shelf grid, with a 64-character
 * CharArrayBuffer made once per holder.
 */
package org.sylenex.com.library.activity;

import android.database.CharArrayBuffer;
import android.widget.ImageView;
import android.widget.TextView;

public class BookViewHolder {
	TextView title, noOfPages;
	ImageView coverImage, downloadIcon;
	String bookId, coverId, folderPath, pages;
	int isDownloaded;
	boolean queryCover;
	final CharArrayBuffer buffer = new CharArrayBuffer(64);
}
