/*
 * Feeds a store grid from a vector of LaunchStoreActivityFromLogin.ThumbHolder entries, loading
 * each cover from a "Thumb_<name>.jpg" file in the given folder and turning it into a book cover
 * bitmap. Each cell shows title, cover and price; tapping the price opens
 * LaunchStoreActivityFromLogin's Google Play purchase dialog or the login form, depending on that
 * class's static viewType.
 */
package org.sylenex.com.library.store;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Vector;

import org.sylenex.com.library.CommonFunctions;
import org.sylenex.com.library.R;
import org.sylenex.com.library.activity.IOUtilities;
import org.sylenex.com.library.activity.ImageUtilities;
import org.sylenex.com.library.core.main;

public class StoreImageAdapter extends BaseAdapter {
	private Context mContext;
	String imgpath;
	private Vector<LaunchStoreActivityFromLogin.ThumbHolder> data;
	Activity act;
	/**
	 * Static, so each new adapter replaces the inflater all instances use.
	 */
	private static LayoutInflater inflater = null;

	public StoreImageAdapter(Activity c, String path,
			Vector<LaunchStoreActivityFromLogin.ThumbHolder> v) {
		mContext = c;
		imgpath = path;
		data = v;
		act = c;
		// Drops the first entry of the caller's vector, not a copy. Building again on the same
		// vector drops another entry; an empty vector stays empty.
		if (!data.isEmpty())
			data.removeElementAt(0);
		inflater = (LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Log.i("data.size()=" + data.size(), "test");
	}

	public int getCount() {
		return data.size();
	}

	/**
	 * Returns the position itself rather than the entry.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	// Make a view to hold each thumbnail image.
	public View getView(int position, View convertView, ViewGroup parent) {

		View vi = convertView;

		// Positions index the vector after the constructor's removal, so position 0 is the
		// caller's second entry.
		final LaunchStoreActivityFromLogin.ThumbHolder rd = data.get(position);

		FileInputStream fis = null;
		Bitmap bitmap = null;
		Bitmap bitmap2 = null;

		// A named cover is read only if its file exists; an empty name tries "Thumb_.jpg"
		// directly, and a missing file leaves bitmap null.
		if (!rd.mCoverImagePath.equals("")) {
			File fileDest1 = new File(imgpath + "Thumb_"
					+ rd.mCoverImagePath + ".jpg");
			boolean check1 = fileDest1.exists();
			if (check1) {
				try {
					fis = new FileInputStream(fileDest1);
					bitmap = BitmapFactory.decodeStream(fis, null, null);
				} catch (FileNotFoundException e) {

				} finally {
					IOUtilities.closeStream(fis);
				}
			}
		} else {
			File fileDest1 = new File(imgpath + "Thumb_"
					+ rd.mCoverImagePath + ".jpg");
			try {
				fis = new FileInputStream(fileDest1);
				bitmap = BitmapFactory.decodeStream(fis, null, null);
			} catch (FileNotFoundException e) {

			} finally {
				IOUtilities.closeStream(fis);
			}
		}

		// Convert to a book cover
		if (bitmap != null)
			bitmap2 = ImageUtilities.createBookCover(bitmap, main.coverWidth,
					main.coverHeight);

		ViewHolder viwHolder = null;
		// New cells are inflated once and keep their child views in a ViewHolder tag; recycled
		// cells reuse it.
		if (convertView == null) {
			vi = inflater.inflate(R.layout.scrolling_grid_layout, null);

			viwHolder = new ViewHolder();
			viwHolder.title = (TextView) vi.findViewById(R.id.storelabel);
			viwHolder.coverImage = (ImageView) vi.findViewById(R.id.storeIcon);
			viwHolder.price = (TextView) vi.findViewById(R.id.issuePrice);

			vi.setTag(viwHolder);
		} else {
			viwHolder = (ViewHolder) vi.getTag();
		}

		viwHolder.title.setTextColor(Color.WHITE);
		viwHolder.title.setText(rd.mIssueTitle);
		viwHolder.title.setBackgroundResource(R.drawable.labelbgwood);

		// A null bitmap clears the image, so a recycled cell never keeps an earlier cover.
		viwHolder.coverImage.setImageBitmap(bitmap2);

		viwHolder.price.setTextColor(Color.WHITE);
		viwHolder.price.setText("$" + rd.mPrice);
		viwHolder.price
				.setBackgroundResource(R.drawable.rounded_barkblue_login_btn);

		// The listener is set again on every bind, so it always refers to this position's entry.
		viwHolder.price.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (LaunchStoreActivityFromLogin.viewType.equals("bookshelf")) {
					// editionId is replaced only when it already holds a value.
					if (PurchaseIssue.editionId != null) {
						PurchaseIssue.editionId = rd.mEditionId;
					}
					LaunchStoreActivityFromLogin.showPurchaseDialogForGooglePlay(
							rd.mIssueTitle, rd.mPrice, "N", rd.mProductId);

				} else {
					CommonFunctions.showLoginForm(act);
				}
			}

		});
		// Slots titled "Empty" hide title and price and lose the click handler, though their cover
		// is still set.
		if (rd.mIssueTitle.equals("Empty")) {
			viwHolder.title.setVisibility(View.INVISIBLE);
			viwHolder.price.setVisibility(View.INVISIBLE);
			viwHolder.price.setOnClickListener(null);
		} else {
			// recycled views may have been hidden for an empty slot
			viwHolder.title.setVisibility(View.VISIBLE);
			viwHolder.price.setVisibility(View.VISIBLE);
		}
		return vi;
	}

	/**
	 * Caches a cell's title, cover and price views so rebinding skips findViewById.
	 */
	public static class ViewHolder {
		public TextView title;
		public ImageView coverImage;
		public TextView price;

	}

}
