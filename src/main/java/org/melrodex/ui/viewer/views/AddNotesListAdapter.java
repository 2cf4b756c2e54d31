/*
 * Adapter that turns the shared PageNoHolder vector into list rows: a page thumbnail, "Pg: " with
 * the page title, and up to 50 characters of the note. Each getView recomputes sizes from screen
 * density and reads and scales the thumbnail from disk. Row views are reused through a ViewHolder
 * kept in the view's tag.
 */
package org.melrodex.ui.viewer.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Vector;

import org.melrodex.ui.viewer.ViewerActivity;
import org.melrodex.ui.viewer.views.AddNotesLayout.PageNoHolder;
import org.sylenex.com.library.CommonFunctions;
import org.sylenex.com.library.SylenexApplication;
import org.sylenex.com.library.R;
import org.sylenex.com.library.activity.IOUtilities;
import org.sylenex.com.library.activity.ImageUtilities;

public class AddNotesListAdapter extends BaseAdapter {
	private static LayoutInflater inflater = null;
	private Context mContext;

	/**
	 * Static, and the same Vector AddNotesLayout fills, so getCount follows its changes once
	 * notifyDataSetChanged is called.
	 */
	public static Vector<PageNoHolder> data;
	int width, height, fontSize;

	String imgpath;

	public AddNotesListAdapter(Context c, Vector<PageNoHolder> mData) {

		this.mContext = c;
		data = mData;
		inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the holder; callers such as onItemClick index data directly.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Sizes are recomputed on every call, so a PageMode change shows up in later rows.
		setLayoutValues();
		View vi = convertView;
		PageNoHolder rd = data.get(position);

		// Pads the page to four digits: 7 gives "0007", 42 gives "0042", 123 gives "0123".
		int curr_page = rd.mPageNo;
		String pageNoString = "";
		if (curr_page <= 9) pageNoString = "000" + curr_page;
		else if (curr_page > 9 && curr_page <= 99) pageNoString = "00" + curr_page;
		else pageNoString = "0" + curr_page;

		// Two candidate paths, one under the old installation root and one under the current root
		// plus pub_id, go to CommonFunctions.getCorrectPath; its result is the file read. With
		// FileNameStr "pg" and page 7, both end in "thumb/pg0007.jpg".
		String filePath = CommonFunctions.getCorrectPath(SylenexApplication.old_installationPath + "/Pages/" + rd.mIssueFolderName + "/" + "thumb/" + rd.mFileNameStr + pageNoString + ".jpg", SylenexApplication.installationPath
				+ "/" + SylenexApplication.pub_id + "/Pages/" + rd.mIssueFolderName + "/" + "thumb/" + rd.mFileNameStr + pageNoString + ".jpg", "test");
		File file = new File(filePath);
		Bitmap b = null;
		// If the file is missing or cannot be opened, b stays null and setImageBitmap below clears
		// any image left from a reused row.
		if (file.exists()) {
			InputStream stream = null;
			try {

				stream = new FileInputStream(file);

				Bitmap localBitmap = BitmapFactory.decodeStream(stream, null, null);

				// The decoded bitmap is passed to createBookCover with the density-based width and
				// height.
				b = ImageUtilities.createBookCover(localBitmap, width, height);

			}
			catch (FileNotFoundException e) {

			}
			finally {
				IOUtilities.closeStream(stream);
			}
		}

		ViewHolder holder;
		// Only new rows get the image size set; a reused row keeps the size from when it was
		// inflated.
		if (convertView == null) {
			vi = inflater.inflate(R.layout.add_notes_item, null);

			holder = new ViewHolder();

			holder.pg_no = (TextView) vi.findViewById(R.id.page_title);
			holder.notesText = (TextView) vi.findViewById(R.id.noteText);
			holder.image = (ImageView) vi.findViewById(R.id.note_image);
			LinearLayout.LayoutParams img_params = new LinearLayout.LayoutParams(width, height);
			holder.image.setLayoutParams(img_params);
			holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			holder.image.setPadding(0, 0, 8, 0);
			vi.setTag(holder);

		}
		else holder = (ViewHolder) vi.getTag();

		holder.pg_no.setTextColor(Color.BLACK);
		holder.pg_no.setTextSize(fontSize);
		holder.pg_no.setText("Pg: " + rd.mPageTitle);
		String detailText = "";
		// Notes longer than 50 characters show only their first 50; an 80-character note shows
		// characters 0 to 49.
		if (rd.mNotes.length() > 50) detailText = rd.mNotes.substring(0, 50);
		else detailText = rd.mNotes;

		// The note text is 3 sizes smaller than the title; 15 gives 12.
		holder.notesText.setTextSize(fontSize - 3);
		holder.notesText.setText(detailText);

		holder.image.setImageBitmap(b);

		return vi;
	}

	/**
	 * Thumbnails are 90 by 120 for HIGH and 50 by 60 for LOW and MEDIUM. fontSize is 18 for LOW
	 * and MEDIUM, and 15 for HIGH and other densities.
	 */
	public void setLayoutValues() {

		int density = mContext.getResources().getDisplayMetrics().densityDpi;
		switch (density) {
		case DisplayMetrics.DENSITY_HIGH:
			width = 90;
			height = 120;
			fontSize = 15;
			break;
		case DisplayMetrics.DENSITY_LOW:
			width = 50;
			height = 60;
			fontSize = 18;
			break;

		case DisplayMetrics.DENSITY_MEDIUM:
			width = 50;
			height = 60;
			fontSize = 18;
			break;
		default:
			width = 90;
			height = 120;
			fontSize = 15;
			break;
		}

		// PageMode 1 doubles only the width; HIGH density becomes 180 by 120.
		if (ViewerActivity.PageMode == 1) width = width * 2;

	}

	/**
	 * Caches a row's three views so reused rows skip findViewById.
	 */
	public static class ViewHolder {

		public TextView pg_no;
		public TextView notesText;
		public ImageView image;

	}

}
