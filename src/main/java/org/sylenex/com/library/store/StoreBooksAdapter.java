/*
 * Reads every StoreForCovers row once, in the constructor, into memory, and closes the database
 * before any cell is drawn, so later table changes show only in a new adapter. Each row becomes a
 * grid cell with a thumbnail, title and price. Tapping the price sends the row's title, price,
 * subscription flag and product id to the store activity.
 */
package org.sylenex.com.library.store;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.sylenex.com.library.R;
import org.sylenex.com.library.SylenexApplication;
import org.sylenex.com.library.activity.FastBitmapDrawable;
import org.sylenex.com.library.activity.ImageUtilities;
import org.sylenex.com.library.core.main;

/**
 * The store's grid: the subscription offer, then the issues on sale, newest first, each with its
 * cover, title and price; tapping the price buys it.
 */
public class StoreBooksAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private FastBitmapDrawable mDefaultCover;
	/**
	 * Store thumbnails live under the installation path for the publisher; a row's file is Thumb_
	 * plus its CoverImagePath plus .jpg.
	 */
	private String covers;
	// IssueFolderPath, IssueTitle, Price, CoverImagePath, EditionId, productid, subscription
	private List<String[]> rows = new ArrayList<String[]>();

	public StoreBooksAdapter(StoreGridActivity act) {
		mInflater = LayoutInflater.from(act);
		covers = SylenexApplication.installationPath + "/" + SylenexApplication.pub_id + "/store/covers/";
		mDefaultCover = new FastBitmapDrawable(ImageUtilities.createBookCover(
				BitmapFactory.decodeResource(act.getResources(), R.drawable.thumb_blank), main.coverWidth, main.coverHeight));
		SQLiteDatabase db = SylenexApplication.openDatabase();
		// Sample rows sort first, because the comparison gives 1 for them and 0 for the rest and
		// sorts descending; after that, rows run newest IssueDate first.
		Cursor c = db.rawQuery("select IssueFolderPath, IssueTitle, Price, CoverImagePath, EditionId, productid, subscription from StoreForCovers order by IssueFolderPath = 'Sample' desc, IssueDate desc", null);
		while (c.moveToNext())
			rows.add(new String[] { c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5), c.getString(6) });
		c.close();
		SylenexApplication.closeDatabase(db);
	}

	FastBitmapDrawable getDefaultCover() {
		return mDefaultCover;
	}

	public int getCount() {
		return rows.size();
	}

	public Object getItem(int position) {
		// The item is the row's title, not the whole row.
		return rows.get(position)[1];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		StoreBookViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.scrolling_grid_layout, null);
			holder = new StoreBookViewHolder();
			holder.cover = (ImageView) convertView.findViewById(R.id.storeIcon);
			holder.title = (TextView) convertView.findViewById(R.id.storelabel);
			holder.price = (TextView) convertView.findViewById(R.id.issuePrice);
			convertView.setTag(holder);
		} else {
			holder = (StoreBookViewHolder) convertView.getTag();
		}
		final String[] row = rows.get(position);
		holder.sortTitle = row[1];
		// A row titled Empty is a placeholder cell: default cover, no title, hidden price and no
		// click handler.
		boolean empty = row[1].equals("Empty");
		// decodeFile yields null for a missing or unreadable thumbnail, which also falls back to
		// the default cover.
		Bitmap cover = empty ? null : BitmapFactory.decodeFile(covers + "Thumb_" + row[3] + ".jpg");
		if (cover == null)
			holder.cover.setImageDrawable(mDefaultCover);
		else
			holder.cover.setImageBitmap(ImageUtilities.createBookCover(cover, main.coverWidth, main.coverHeight));
		holder.title.setText(empty ? "" : row[1]);
		holder.price.setText(empty ? "" : "$" + row[2]);
		// INVISIBLE, unlike GONE, keeps the empty cell the same size as the others.
		holder.price.setVisibility(empty ? View.INVISIBLE : View.VISIBLE);
		holder.price.setTextColor(Color.WHITE);
		holder.price.setBackgroundResource(R.drawable.rounded_barkblue_login_btn);
		// The listener is set or cleared on every bind because a recycled view keeps the previous
		// row's listener.
		holder.price.setOnClickListener(empty ? null : new View.OnClickListener() {
			public void onClick(View v) {
				if (PurchaseIssue.editionId != null)
					PurchaseIssue.editionId = row[4];
				// Any subscription value other than exactly Y, null included, goes through as N.
				StoreGridActivity.mStoreActivity.onView(row[1], row[2], "Y".equals(row[6]) ? "Y" : "N", row[5]);
			}
		});
		return convertView;
	}
}
