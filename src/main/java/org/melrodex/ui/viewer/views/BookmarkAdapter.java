/*
 * Binds each bookmark record to a list row with a page thumbnail, a title line and the first 50
 * characters of the page text, plus a remove button. getView calls setLayoutValues to size the
 * thumbnail, reads and scales the thumbnail from disk on every bind, and reuses inflated rows
 * through ViewHolder tags. deleteBookmark edits BookmarkList's static data vector and adapter,
 * which BookmarkList passed to this adapter, and then deletes the database row.
 */
package org.melrodex.ui.viewer.views;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wbtech.ums.MyAnalytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Vector;

import org.melrodex.ui.viewer.ViewerActivity;
import org.sylenex.com.library.CommonFunctions;
import org.sylenex.com.library.SylenexApplication;
import org.sylenex.com.library.R;
import org.sylenex.com.library.activity.IOUtilities;
import org.sylenex.com.library.activity.ImageUtilities;
import org.sylenex.com.library.activity.SylenexGridActivity;

public class BookmarkAdapter extends BaseAdapter {
	private ViewerActivity activity;
	private Vector<BookmarkList.SearchHolder> data;
	/**
	 * Static, so each new adapter's constructor replaces the inflater that every instance uses.
	 */
	private static LayoutInflater inflater = null;
	public ProgressBar mProgress;
	public int mProgressStatus = 0;
	public int count = 0;
	int width, height;
	ViewHolder mHolder;
	SylenexGridActivity mShelvesActivity;

	public BookmarkAdapter(ViewerActivity a, Vector<BookmarkList.SearchHolder> searchHolders) {
		activity = a;
		data = searchHolders;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		setLayoutValues();
		View vi = convertView;
		ViewHolder mHolder;
		final BookmarkList.SearchHolder searchHolder = data.get(position);
		int pageno = searchHolder.mPageNo;
		final int pos = position;
		final int pageNum = searchHolder.mPageNo;
		final String folderName = searchHolder.mIssueFolderName;
		String pageNo = null;
		// Pads the page number for the thumbnail file name: 7 becomes "0007", 42 becomes "0042",
		// 123 becomes "0123", and 1234 gets one zero and becomes "01234".
		if (pageno <= 9) {
			pageNo = "000" + pageno;
		} else if (pageno > 9 && pageno <= 99) {
			pageNo = "00" + pageno;
		} else {
			pageNo = "0" + pageno;
		}
		final Bitmap localBitmap;
		Bitmap tempBitmap = null;
		InputStream is = null;

		// Thumbnail path for the bookmarked page (old and current installation layouts)
		String pathN = SylenexApplication.old_installationPath + "/Pages/"
				+ searchHolder.mIssueFolderName + "/" + "thumb/"
				+ searchHolder.mFileNameStr + pageNo + ".jpg";

		String op_path_str = SylenexApplication.installationPath + "/"
				+ SylenexApplication.pub_id + "/" + "Pages/"
				+ searchHolder.mIssueFolderName + "/" + "thumb/"
				+ searchHolder.mFileNameStr + pageNo + ".jpg";
		// Only the path returned by getCorrectPath is read; if that file does not exist,
		// tempBitmap stays null and the row shows no image.
		String path = CommonFunctions.getCorrectPath(pathN, op_path_str, "test");
		File imgFile = new File(path);
		if (imgFile.exists()) {
			try {
				File file = new File(path);
				is = new FileInputStream(file);
				// The full image is decoded on the calling thread for every bind and then scaled
				// by createBookCover to the current width and height; a missing file is swallowed,
				// and finally closes the stream.
				localBitmap = BitmapFactory.decodeStream(is, null, null);
				tempBitmap = ImageUtilities.createBookCover(localBitmap, width,
						height);
			} catch (FileNotFoundException e) {

			}
			finally {
				IOUtilities.closeStream(is);

			}
		}

		// A new row looks up its views once and caches them in a ViewHolder tag; the thumbnail's
		// layout size is set only here, so a recycled row keeps the size it was inflated with.
		if (convertView == null) {
			vi = inflater.inflate(R.layout.bookmark_item, null);

			mHolder = new ViewHolder();
			mHolder.text = (TextView) vi.findViewById(R.id.text);
			mHolder.detailText = (TextView) vi.findViewById(R.id.DetailText);
			mHolder.image = (ImageView) vi.findViewById(R.id.image);
			LinearLayout.LayoutParams img_params = new LinearLayout.LayoutParams(
					width, height);
			mHolder.image.setLayoutParams(img_params);
			mHolder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			mHolder.image.setPadding(0, 0, 8, 0);

			mHolder.remove = (ImageView) vi.findViewById(R.id.bookmark_remove);

			vi.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) vi.getTag();
		}

		mHolder.text.setTextColor(Color.BLACK);
		// Titles containing "COVER" are shown as they are; others get a "Page " prefix, so title
		// "12" with issue "Spring" shows "Page 12 - Spring".
		if (searchHolder.mPageTitle.contains("COVER")) {
			mHolder.text
			.setText(searchHolder.mPageTitle
					+ " - " + searchHolder.mIssueTitle);
		}
		else
			mHolder.text
					.setText("Page "+searchHolder.mPageTitle
							+ " - " + searchHolder.mIssueTitle);

		String head = null;
		if (searchHolder.mPageText.length() > 50) {
			head = searchHolder.mPageText.substring(0, 50);
		} else {
			head = searchHolder.mPageText;
		}
		mHolder.detailText.setTextSize(10);
		mHolder.detailText.setText(head);
		// Setting null when no thumbnail loaded also clears the bitmap left over from a recycled
		// row.
		mHolder.image.setImageBitmap(tempBitmap);

		// The listener is replaced on each bind, so the captured position, page and folder match
		// the record this row now shows.
		mHolder.remove.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyAnalytics.onEvent(ViewerActivity.act, 1,
						"Page", "BookMarkDelete", "Reading", "pageno",
						(pageNum - 2) + "");
				deleteBookmark(pos, pageNum, folderName);
			}
		});

		return vi;

	}

	public static class ViewHolder {
		public TextView text, detailText;

		public ImageView image, edit, remove;

	}

	/**
	 * Low, medium and unlisted densities give 90×120, high gives 90×140, and xhigh and 480 dpi
	 * give 140×190; in PageMode 1 the width doubles, so 480 dpi gives 280×190.
	 */
	public void setLayoutValues() {
		int dens = activity.getResources().getDisplayMetrics().densityDpi;
		switch (dens) {
		case DisplayMetrics.DENSITY_LOW:
			width = 90;
			height = 120;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			width = 90;
			height = 120;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			width = 90;
			height = 140;
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			width = 140;
			height = 190;
			break;
		case 480:
			width = 140;
			height = 190;
			break;
		default:
			width = 90;
			height = 120;
			break;

		}

		if (ViewerActivity.PageMode == 1) {
		    width=width*2;
		}
	}

	/**
	 * Removes the row from the list and refreshes the adapter before touching the database; if the
	 * delete fails, the row is hidden until the next searchRecords reloads it, and the error is
	 * only printed.
	 */
	public void deleteBookmark(int pos, int pageNum, String folderName) {
		BookmarkList.data.remove(pos);
		BookmarkList.adapter.notifyDataSetChanged();

		try {
			SQLiteDatabase db = SylenexApplication.openDatabase();

			String del_bookmark = "delete from Bookmarks where IssueFolderPath=? and PageNo=?";
			db.execSQL(del_bookmark, new Object[] { folderName, pageNum });
			SylenexApplication.closeDatabase(db);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
