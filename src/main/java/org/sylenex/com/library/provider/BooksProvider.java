/*
 * Read-only content provider over the IssueInfo table. query ignores the uri and hands the
 * projection, selection, arguments and sort order to the table. insert, update and delete change
 * nothing and return null or 0. The connection opens on the first query and stays open, so the
 * cursors it returns stay usable.
 */
package org.sylenex.com.library.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.sylenex.com.library.SylenexApplication;

/**
 * Serves BooksStore.Book.CONTENT_URI: queries on table IssueInfo, through a connection kept open
 * for the cursors it hands out.
 */
public class BooksProvider extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		// Nothing is opened here; query opens the connection when first needed.
		return true;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// Reopens the connection if it was closed in the meantime; synchronized, so two concurrent
		// queries don't both open one.
		if (db == null || !db.isOpen())
			db = SylenexApplication.openDatabase();
		return db.query("IssueInfo", projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		// No MIME type is given for any uri.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
