/*
 * Builds a popup that lists the bookmarks of the open issue and lets the reader add the current
 * page, jump to a bookmarked page, or remove one through BookmarkAdapter. The constructor creates
 * the static data vector before calling createSearchList. createSearchList stacks arrow, header,
 * add button, list and footer inside a hidden layout, gives the same vector to a new static
 * adapter, and then calls searchRecords to fill it. addEvent stores the current page unless it is
 * already stored, then reloads. Because the vector and adapter are static,
 * BookmarkAdapter.deleteBookmark edits those of the most recently built BookmarkList.
 */
package org.melrodex.ui.viewer.views;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wbtech.ums.MyAnalytics;

import java.util.Vector;

import org.melrodex.core.models.DocumentModel;
import org.melrodex.ui.viewer.ViewerActivity;
import org.melrodex.ui.viewer.ViewerActivityController;
import org.sylenex.com.library.CommonFunctions;
import org.sylenex.com.library.SylenexApplication;
import org.sylenex.com.library.R;
import org.sylenex.com.library.core.main;

public class BookmarkList extends LinearLayout implements
		AdapterView.OnItemClickListener {
	CommonFunctions CommonFunctions;
	private DocumentModel documentModel;
	public ViewerActivity mShelvesActivity;
	/**
	 * Static views and list state are replaced each time a BookmarkList is built; BookmarkAdapter
	 * reaches data and adapter through these fields.
	 */
	public static ImageView addbookmark;
	public static RelativeLayout searchlayout;
	public static Context cont;
	public static boolean download = true;
	public static BookmarkAdapter adapter;
	public static Vector<SearchHolder> data;
	public static int downloads = 0;
	RelativeLayout.LayoutParams searchlayout_params;
	String prevSearchText;
	ListView searchList;
	String foldername;
	TextView noResult;

	public BookmarkList(Context c, ViewerActivity act) {
		super(c);
		try {
			mShelvesActivity = act;
			// data must exist before createSearchList runs, because the adapter built there holds
			// this vector.
			data = new Vector<SearchHolder>();
			cont = c;
			CommonFunctions = new CommonFunctions(act);
			// Outer container; createSearchList leaves it GONE, and onItemClick sets it GONE again
			// after a choice.
			searchlayout = new RelativeLayout(mShelvesActivity);
			searchlayout_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			searchlayout.setLayoutParams(searchlayout_params);
			searchlayout.setPadding(0, 0, 10, 0);
			searchlayout.setBackgroundColor(Color.TRANSPARENT);

			createSearchList();
		} catch (Exception e) {
			CommonFunctions.CatchLog(
					"BookmarkList -  error in  Constructor ", e);
		}
	}

	public void createSearchList() {
		try {

			int searchlayout_size = 100;
			if(ViewerActivity.PageMode==1)
			 searchlayout_size = (ViewerActivity.popupWidth + 100);
			int bk_mrg = main.bk_mrg;
			RelativeLayout searchlayout2 = new RelativeLayout(mShelvesActivity);
			RelativeLayout.LayoutParams searchlayout2_params = new RelativeLayout.LayoutParams(ViewerActivity.popupWidth,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			searchlayout2_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			searchlayout2.setLayoutParams(searchlayout2_params);
			searchlayout.addView(searchlayout2, searchlayout2_params);

			RelativeLayout.LayoutParams arru = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			// The arrow's left margin is popupWidth minus main.bk_mrg by default, or popupWidth
			// minus 350 with a top margin of 70 at 320 or 480 dpi. On screens under 7 inches it is
			// popupWidth minus 60; that check runs last, so it overrides the density case.
			int Mrg = ViewerActivity.popupWidth - bk_mrg;
			int Mrg1 = main.topMargin;
			int dens = mShelvesActivity.getResources().getDisplayMetrics().densityDpi;
			if (dens == 320 || dens == 480) {
				Mrg = ViewerActivity.popupWidth - 350;
				Mrg1 = 70;
			}

			if (CommonFunctions.calculateTabletDiagonal() < 7) {
				Mrg = ViewerActivity.popupWidth - 60;
			}
			arru.setMargins(Mrg, Mrg1, 0, 0);
			ImageView arr = new ImageView(mShelvesActivity);
			arr.setLayoutParams(arru);
			arr.setBackgroundResource(R.drawable.quickaction_arrow_up);
			searchlayout2.addView(arr, arru);
			// The ids 111 to 114 let each piece be placed BELOW the one before it: arrow, header,
			// add-button bar, list, then footer.
			arr.setId(111);
			arr.setOnClickListener(null);
			ImageView header = new ImageView(mShelvesActivity);
			RelativeLayout.LayoutParams searchParent3_params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			searchParent3_params.addRule(RelativeLayout.BELOW, 111);
			searchParent3_params.setMargins(0, 0, 0, 0);
			header.setLayoutParams(searchParent3_params);
			header.setBackgroundResource(R.drawable.quickaction_top_frame);
			searchlayout2.addView(header, searchParent3_params);
			header.setId(112);
			header.setOnClickListener(null);

			RelativeLayout ll = new RelativeLayout(mShelvesActivity);
			RelativeLayout.LayoutParams arr_params= new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			arr_params.addRule(RelativeLayout.BELOW, 112);
			ll.setLayoutParams(arr_params);
			ll.setBackgroundColor(Color.WHITE);

			
			RelativeLayout.LayoutParams btn_params= new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			
			addbookmark = new ImageView(mShelvesActivity);
			btn_params.addRule(RelativeLayout.CENTER_IN_PARENT);
			addbookmark.setBackgroundResource(R.drawable.add_bookmark);
			addbookmark.setLayoutParams(btn_params);
			ll.addView(addbookmark);
			// Bookmarks the page open in the viewer for the open issue folder and reports the page
			// number minus two to analytics.
			addbookmark.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					MyAnalytics.onEvent(ViewerActivity.act,
							1, "Page", "BookMarkAdd",
							"Reading", "pageno",(ViewerActivityController.currentPageNo - 2)+"");
					addEvent(ViewerActivity.pdfFolderName,
							ViewerActivityController.currentPageNo);
				}
			});
			ll.setId(113);
			searchlayout2.addView(ll, arr_params);

			// The list height is fixed to popupHeight, and its width wraps its content.
			RelativeLayout.LayoutParams searchParent2_params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, ViewerActivity.popupHeight);

			searchList = new ListView(mShelvesActivity);
			searchParent2_params.addRule(RelativeLayout.BELOW, 113);
			searchList.setLayoutParams(searchParent2_params);

			// The adapter shares the static data vector, so searchRecords and deleteBookmark
			// change what it shows directly.
			adapter = new BookmarkAdapter(mShelvesActivity, data);
			searchList.setAdapter(adapter);
			searchList.setCacheColorHint(Color.WHITE);
			searchList.setBackgroundColor(Color.WHITE);

			searchlayout2.addView(searchList);
			searchList.setId(114);

			ImageView footer = new ImageView(mShelvesActivity);
			RelativeLayout.LayoutParams ll_params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			ll_params.addRule(RelativeLayout.BELOW, 114);
			ll_params.setMargins(0, 0, 0, 0);
			footer.setLayoutParams(ll_params);
			footer.setOnClickListener(null);
			footer.setBackgroundResource(R.drawable.quickaction_bottom_frame);
			searchlayout2.addView(footer, ll_params);

			Log.i("before", "Invisible");
			searchlayout.setVisibility(View.GONE);
			Log.i("after", "Invisible");
			searchList.setOnItemClickListener(this);
			this.addView(searchlayout);

			// Runs only after the adapter exists, because it calls adapter.notifyDataSetChanged.
			searchRecords();
		} catch (Exception e) {
			CommonFunctions.CatchLog(
					"BookmarkList -  error in  createSearchList ", e);
		}
	}

	public void addItemToList(SearchHolder searchHolder) {

	}


	/**
	 * Scans every stored page number for the folder and inserts only if none equals pageno, so
	 * tapping add twice on one page keeps a single row; the list is reloaded either way.
	 */
	private void addEvent(String path, int pageno) {

		try {
			boolean isDuplicate = false;
			SQLiteDatabase db;
			Cursor c;

			db = SylenexApplication.openDatabase();
			String sql = "select PageNo from Bookmarks where IssueFolderPath = ?";
			c = db.rawQuery(sql, new String[] { String.valueOf(path) });
			while (c.moveToNext()) {
				if (pageno == c.getInt(0)) {
					isDuplicate = true;
				}
			}
			if (!isDuplicate) {
				ContentValues values = new ContentValues();
				values.put("IssueFolderPath", path);
				values.put("PageNo", pageno);
				// The row also stores the current publication id, which searchRecords does not
				// filter on.
				values.put("PublicationId", SylenexApplication.pub_id);

				db.insert("Bookmarks", null, values);
			}
			c.close();
			SylenexApplication.closeDatabase(db);

			searchRecords();
		} catch (Exception e) {
			CommonFunctions.CatchLog("BookmarkList -  error in  addEvent ",
					e);
		}
	}

	/**
	 * Rebuilds data from scratch for ViewerActivity.pdfFolderName, running the query on the
	 * calling thread while a progress dialog is shown.
	 */
	public void searchRecords() {
		try {
			String pdfname = ViewerActivity.pdfFolderName;
			ProgressDialog searchProgress = ProgressDialog.show(mShelvesActivity, "",
					"Searching. Please wait...");
			searchProgress.show();
			// Clearing and notifying first means the list never mixes rows from an earlier load.
			data.removeAllElements();
			adapter.notifyDataSetChanged();

			SQLiteDatabase db;
			Cursor cr;

			db = SylenexApplication.openDatabase();
			// Because these are inner joins, a bookmark appears only if IssueInfo, IssueCopy and
			// PageTitle all hold matching rows for its folder and page. Columns are read below by
			// index 0 to 5, so the select order must not change.
			final String rawSearchQuery = "SELECT Bookmarks.PageNo,IssueInfo.IssueFolderPath,IssueTitle"
					+ ",FileNameStr,PageCopy,PageTitle.Title FROM IssueInfo INNER JOIN IssueCopy ON IssueCopy.IssueFolderPath "
					+ "=IssueInfo.IssueFolderPath INNER JOIN PageTitle ON PageTitle.IssueFolderPath = "
					+ "IssueCopy.IssueFolderPath AND PageTitle.PageNo = IssueCopy.PageNo INNER JOIN Bookmarks "
					+ "ON Bookmarks.IssueFolderPath =IssueCopy.IssueFolderPath AND Bookmarks.PageNo = "
					+ "IssueCopy.PageNo WHERE Bookmarks.IssueFolderPath=?";
			cr = db.rawQuery(rawSearchQuery, new String[] { String.valueOf(pdfname) });
			// Below API level 11 the cursor is also handed to the activity, and it is still closed
			// explicitly after the loop.
			if (Build.VERSION.SDK_INT < 11)
				mShelvesActivity.startManagingCursor(cr);

			int c = 0;
			String text = "";
			String issueFolderName = "";
			int pageNo = 0;
			String totalText = "";
			while (cr.moveToNext()) {
				SearchHolder sh = new SearchHolder();
				pageNo = cr.getInt(0);
				sh.mPageNo = pageNo;

				issueFolderName = cr.getString(1);
				sh.mIssueFolderName = issueFolderName;

				text = cr.getString(2);
				sh.mIssueTitle = text;

				text = cr.getString(3);
				sh.mFileNameStr = text;

				totalText = cr.getString(4);
				sh.mPageText = totalText;
				
				text = cr.getString(5);
				sh.mPageTitle = text;

				data.add(sh);
				c++;
				adapter.notifyDataSetChanged();

			}

			cr.close();
			SylenexApplication.closeDatabase(db);

			searchProgress.dismiss();
		} catch (Exception e) {
			CommonFunctions.CatchLog(
					"BookmarkList -  error in  searchRecords ", e);
		}

	}

	/**
	 * Hides the popup, closes any open HTML popup and pauses its media, then opens the chosen
	 * page.
	 */
	public void onItemClick(AdapterView<?> arg0, View arg1,
			int position, long arg3) {
		try {
			SearchHolder searchHolder = data.get(position);
			int pageno = searchHolder.mPageNo;

			searchlayout.setVisibility(View.GONE);
			if (ViewerActivity.htmlPopup != null
					&& HtmlPopup.helpPopupLayout != null) {
				ViewerActivity.htmlPopup.close_layout();
				ViewerActivity.htmlPopup.pauseMediaPlayer();
			}
			// Only landscape in PageMode 2 maps a page to its pair; in every other case goToPage
			// gets pageno minus one, so page 6 opens 5.
			if (ViewerActivity.act.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
					&& ViewerActivity.PageMode == 2) {
				ViewerActivity.directPageFlag = false;

				Log.i("pageno=" + pageno, "test786");
				// With pageZero 0, an even page goes to pageno minus one and an odd page to pageno
				// minus two, so pages 6 and 7 both open 5. Otherwise the parity flips, so 5 and 6
				// both open 4. Page 0 opens 0 in both cases.
				if (ViewerActivity.pageZero == 0) {
					if (pageno == 0) {
						ViewerActivityController.iContoller.goToPage(
								pageno, 0, 0);
					} else if (pageno % 2 == 0) {
						ViewerActivityController.iContoller.goToPage(
								pageno - 1, 0, 0);
					} else {
						ViewerActivityController.iContoller.goToPage(
								pageno - 2, 0, 0);
					}
				} else {
					if (pageno == 0) {
						ViewerActivityController.iContoller.goToPage(
								pageno, 0, 0);
					} else if (pageno % 2 != 0) {
						ViewerActivityController.iContoller.goToPage(
								pageno - 1, 0, 0);
					} else {
						ViewerActivityController.iContoller.goToPage(
								pageno - 2, 0, 0);
					}
				}
			    }
			else{
				ViewerActivityController.iContoller.goToPage(pageno - 1, 0, 0);
			}

			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			CommonFunctions.CatchLog(
					"BookmarkList -  error in  onItemClick ", e);
		}
	}

	/**
	 * One bookmark as read by searchRecords: mPageNo and mIssueFolderName identify it for deletion
	 * and navigation, mFileNameStr plus the padded page number name its thumbnail, and mPageText
	 * feeds the detail line.
	 */
	public class SearchHolder {
		public String mIssueFolderName;
		public String mFileNameStr;
		public String mPageText;
		public int mPageNo;
		public String mIssueTitle, mPageTitle;
	}

}
