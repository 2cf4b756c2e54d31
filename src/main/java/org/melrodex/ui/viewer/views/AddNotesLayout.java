/*
 * Builds a hidden popup for writing and browsing per-page notes of the open issue, kept in a
 * UserNotes SQLite table. The constructor creates the table, then createPageNoList builds a
 * header, a grey content area, a footer and a down arrow, and fills the shared data vector through
 * searchRecords. The popup switches between an editor mode (showAddNotes) and a list mode
 * (showNoteList). Picking a list row sets itemClicked and mPageNo, so the next save or delete
 * targets that row's page instead of the current page. The views and the data vector are static,
 * so each new instance replaces the ones the static methods act on.
 */
package org.melrodex.ui.viewer.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wbtech.ums.MyAnalytics;

import java.util.Vector;

import org.melrodex.ui.viewer.ViewerActivity;
import org.melrodex.ui.viewer.ViewerActivityController;
import org.sylenex.com.library.CommonFunctions;
import org.sylenex.com.library.SylenexApplication;
import org.sylenex.com.library.R;

/**
 * The class is its own list click listener; createPageNoList registers it on noteList.
 */
public class AddNotesLayout extends LinearLayout implements AdapterView.OnItemClickListener {

	static ListView noteList;
	public static RelativeLayout addNoteslayout;
	public static RelativeLayout.LayoutParams addNoteslayout2_params;
	public static AddNotesListAdapter adapter;
	/**
	 * The same Vector is handed to AddNotesListAdapter, so searchRecords and deleteNotes change it
	 * in place and then call notifyDataSetChanged.
	 */
	public static Vector<PageNoHolder> data;
	static ImageView myNotes_btn;
	static TextView title;
	static EditText ed;
	static ImageView save_btn;
	static ImageView delete_btn;
	RelativeLayout.LayoutParams addNoteslayout_params;

	public static String NOP;
	public SharedPreferences mPreferences;
	ListView pageNoList;
	/**
	 * itemPosition indexes data for the row to delete. popWidth and popHeight size the content
	 * area, the editor and the list.
	 */
	int itemPosition, popWidth, popHeight;
	/**
	 * Set by a list pick and cleared by the next save or delete; while set, those use mPageNo and
	 * itemPosition instead of the current page.
	 */
	boolean itemClicked;
	int mPageNo;
	String imgPath;
	/**
	 * Filled by setLayoutValues and read when the editor is built, so it must be set before
	 * createPageNoList runs.
	 */
	int fontSize;
	public ViewerActivity mActivity;
	Context con;

	/**
	 * Order matters: data must exist before the adapter is built on it, fontSize before the
	 * editor, and the table before createPageNoList queries UserNotes.
	 */
	public AddNotesLayout(Context c, ViewerActivity sh) {
		super(c);
		con = c;
		mActivity = sh;

		addNoteslayout = new RelativeLayout(mActivity);
		addNoteslayout_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		addNoteslayout.setLayoutParams(addNoteslayout_params);
		addNoteslayout.setPadding(10, 0, 0, 40);
		addNoteslayout.setBackgroundColor(Color.TRANSPARENT);

		// These defaults can be replaced in createPageNoList for portrait in PageMode 1.
		popWidth = ViewerActivity.popupWidth;
		popHeight = ViewerActivity.popupHeight;

		mPreferences = sh.getSharedPreferences("togglePage", 0);
		data = new Vector<AddNotesLayout.PageNoHolder>();
		itemClicked = false;
		setLayoutValues();
		addNotesTable();
		createPageNoList();
	}

	/**
	 * Only stores the activity; it builds no views, table or data.
	 */
	public AddNotesLayout(ViewerActivity sh) {
		super(sh);
		mActivity = sh;
	}

	/**
	 * Nests addNoteslayout2 (right-aligned, popWidth wide) inside addNoteslayout, and stacks the
	 * header (2017), content (2018), footer (2019) and arrow inside it with BELOW rules. Inside
	 * the content area, ids 2020 to 2024 link the buttons, title and editor by RIGHT_OF and BELOW,
	 * so changing an id means changing every rule that names it. The popup ends hidden, with the
	 * list already loaded.
	 */
	public void createPageNoList() {
		Log.i("popWidth=" + popWidth + " popHeight=" + popHeight, "777");

		// In PageMode 1 and portrait, both sizes come from the display width; on a 1000 px wide
		// screen, popWidth becomes 600 and popHeight 500.
		if (ViewerActivity.PageMode == 1) {
			int orientation = ViewerActivity.act.getResources().getConfiguration().orientation;
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				popWidth = (int) (ViewerActivity.act.getWindowManager().getDefaultDisplay().getWidth() * 0.6);
				popHeight = (int) (ViewerActivity.act.getWindowManager().getDefaultDisplay().getWidth() * 0.5);
			}
		}

		RelativeLayout addNoteslayout2 = new RelativeLayout(mActivity);
		RelativeLayout.LayoutParams addNoteslayout2_params = new RelativeLayout.LayoutParams(popWidth, LayoutParams.WRAP_CONTENT);
		addNoteslayout2_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		addNoteslayout2.setLayoutParams(addNoteslayout2_params);
		addNoteslayout.addView(addNoteslayout2, addNoteslayout2_params);

		ImageView header = new ImageView(mActivity);
		RelativeLayout.LayoutParams header_params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		header_params.setMargins(0, 0, 0, 0);
		header.setLayoutParams(header_params);
		header.setBackgroundResource(R.drawable.quickaction_top_frame);
		addNoteslayout2.addView(header, header_params);
		header.setId(2017);
		// Passing null still marks the view clickable, so touches on the frame are consumed here
		// instead of reaching views underneath.
		header.setOnClickListener(null);

		// Content area placed below the header.
		RelativeLayout addNoteslayout3 = new RelativeLayout(mActivity);
		RelativeLayout.LayoutParams addNoteslayout3_params = new RelativeLayout.LayoutParams(popWidth, LayoutParams.WRAP_CONTENT);
		addNoteslayout3_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		addNoteslayout3_params.addRule(RelativeLayout.BELOW, 2017);
		addNoteslayout3.setLayoutParams(addNoteslayout3_params);
		addNoteslayout3.setBackgroundColor(Color.parseColor("#CFCFCF"));
		addNoteslayout3.setId(2018);
		addNoteslayout2.addView(addNoteslayout3, addNoteslayout3_params);

		RelativeLayout.LayoutParams myNote_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		myNote_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		myNote_params.setMargins(10, 7, 0, 5);
		myNotes_btn = new ImageView(mActivity);
		myNotes_btn.setLayoutParams(myNote_params);
		myNotes_btn.setBackgroundResource(R.drawable.mynotes);
		myNotes_btn.setId(2020);
		addNoteslayout3.addView(myNotes_btn, myNote_params);

		myNotes_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showNoteList();
			}
		});

		RelativeLayout.LayoutParams title_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		title_params.setMargins(15, 5, 0, 0);
		title_params.addRule(RelativeLayout.RIGHT_OF, 2020);

		title = new TextView(mActivity);
		title.setLayoutParams(title_params);
		title.setText("My Notes");
		title.setTextSize(18);
		title.setTextColor(Color.BLACK);
		title.setTypeface(Typeface.DEFAULT_BOLD);
		title.setId(2021);
		addNoteslayout3.addView(title, title_params);

		// The editor and the list get the same popWidth by popHeight box and share the space under
		// the top row; only one of them is visible at a time.
		RelativeLayout.LayoutParams ed_params = new RelativeLayout.LayoutParams(popWidth, popHeight);
		ed_params.setMargins(10, 5, 10, 10);
		ed_params.addRule(RelativeLayout.BELOW, 2020);
		ed = new EditText(mActivity);
		ed.setTextColor(Color.BLACK);
		ed.setFocusable(true);
		ed.setTextSize(fontSize);
		ed.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		ed.setGravity(Gravity.TOP);
		ed.setBackgroundResource(R.drawable.rounded_edit_text);
		ed.setLayoutParams(ed_params);
		addNoteslayout3.addView(ed, ed_params);
		ed.setId(2022);

		// The list hangs below the title (2021) and starts GONE, so the popup opens in editor
		// mode.
		RelativeLayout.LayoutParams noteList_params = new RelativeLayout.LayoutParams(popWidth, popHeight);
		noteList_params.addRule(RelativeLayout.BELOW, 2021);
		noteList = new ListView(mActivity);
		noteList.setLayoutParams(noteList_params);
		adapter = new AddNotesListAdapter(con, data);
		noteList.setAdapter(adapter);
		noteList.setCacheColorHint(Color.WHITE);
		noteList.setBackgroundColor(Color.WHITE);
		noteList.setVisibility(View.GONE);
		addNoteslayout3.addView(noteList);

		RelativeLayout.LayoutParams save_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		save_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		save_params.setMargins(10, 0, 0, 0);
		save_params.addRule(RelativeLayout.BELOW, 2022);
		save_btn = new ImageView(mActivity);
		save_btn.setLayoutParams(save_params);
		save_btn.setBackgroundResource(R.drawable.save);
		save_btn.setPadding(0, 0, 0, 5);
		save_btn.setId(2023);
		addNoteslayout3.addView(save_btn, save_params);

		save_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The analytics event reports the page as currentPageNo minus 2; page 5 is sent as
				// "3".
				MyAnalytics.onEvent(ViewerActivity.act, 1, "Page", "Add Note", "Reading", "PageNo", ViewerActivityController.currentPageNo - 2 + "");
				saveNotes();
			}
		});

		RelativeLayout.LayoutParams delete_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		delete_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		delete_params.setMargins(0, 0, 10, 0);
		delete_params.addRule(RelativeLayout.BELOW, 2022);
		delete_btn = new ImageView(mActivity);
		delete_btn.setLayoutParams(delete_params);
		delete_btn.setBackgroundResource(R.drawable.delete_notes);
		delete_btn.setPadding(0, 0, 0, 5);
		delete_btn.setId(2024);
		addNoteslayout3.addView(delete_btn, delete_params);
		delete_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteAndUpdateNoteList();
			}
		});

		// Adding footer
		ImageView footer = new ImageView(mActivity);
		RelativeLayout.LayoutParams footer_params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		footer_params.addRule(RelativeLayout.BELOW, 2018);
		footer_params.setMargins(0, 0, 0, 0);
		footer.setLayoutParams(footer_params);
		footer.setOnClickListener(null);
		footer.setBackgroundResource(R.drawable.quickaction_bottom_frame);
		addNoteslayout2.addView(footer, footer_params);
		footer.setId(2019);

		// Adding down arrow
		int marginRight = 50;
		ImageView down = new ImageView(mActivity);
		RelativeLayout.LayoutParams arrowDown_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		arrowDown_params.setMargins(0, 0, marginRight, 0);
		arrowDown_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		arrowDown_params.addRule(RelativeLayout.BELOW, 2019);
		down.setLayoutParams(arrowDown_params);
		down.setBackgroundResource(R.drawable.quickaction_arrow_down);
		addNoteslayout2.addView(down, arrowDown_params);
		down.setOnClickListener(null);

		Log.i("before", "Invisible");
		// The whole popup starts GONE; addNoteslayout is public static, so it can be shown from
		// elsewhere.
		addNoteslayout.setVisibility(RelativeLayout.GONE);
		Log.i("after", "Invisible");

		noteList.setOnItemClickListener(this);
		addView(addNoteslayout);
		// The adapter is already attached, so the rows loaded here show up directly.
		searchRecords();
	}

	/**
	 * Saves the editor text for the page picked from the list, or else for the current page. It
	 * then reloads the list and switches to it. Clearing itemClicked sends later saves back to the
	 * current page.
	 */
	private void saveNotes() {
		Log.i("saveNotes", "saveNotes");
		SQLiteDatabase db = SylenexApplication.openDatabase();

		int pageNo = 0;
		if (itemClicked) {
			pageNo = mPageNo;
			itemClicked = false;
		}
		else pageNo = ViewerActivityController.currentPageNo;

		// "insert or replace" on the page and folder key overwrites the note of that page of this
		// issue. The folder and the note text are bound as parameters; the numbers are concatenated
		// into the SQL.
		String query = "insert or replace into UserNotes(PageNo,cid, PublicationId, IssueFolderPath, Note) " + "values(" + pageNo + ", " + CommonFunctions.getPrimaryUserCID() + ", " + SylenexApplication.pub_id + ", ?, ?)";
		// The bound values follow the order of the two placeholders: the folder for
		// IssueFolderPath, then the text for Note.
		db.execSQL(query, new Object[] { ViewerActivity.pdfFolderName, ed.getText().toString() });
		SylenexApplication.closeDatabase(db);
		searchRecords();
		showNoteList();
	}

	private void addNotesTable() {
		SQLiteDatabase db = SylenexApplication.openDatabase();
		// PageNo and the folder are the primary key, so there is at most one row per page of an
		// issue. IF NOT EXISTS makes repeated construction harmless.
		db.execSQL("CREATE TABLE IF NOT EXISTS UserNotes(PageNo INTEGER, cid INTEGER, PublicationId INTEGER,  IssueFolderPath VARCHAR(50), Note VARCHAR(5000), PRIMARY KEY(PageNo, IssueFolderPath))");
		SylenexApplication.closeDatabase(db);

	}

	/**
	 * Empties data and reloads the notes of the current folder. The inner joins keep only notes
	 * whose page also has an IssueCopy row and a PageTitle row; other notes stay in the table but
	 * are not listed. The column indexes 0 to 4 read below follow the SELECT order. If the issue
	 * has no notes, the list is left empty.
	 */
	public void searchRecords() {
		data.removeAllElements();
		adapter.notifyDataSetChanged();

		SQLiteDatabase db = SylenexApplication.openDatabase();
		String rawSearchQuery = "SELECT UserNotes.PageNo,UserNotes.Note,IssueInfo.IssueFolderPath,FileNameStr,PageTitle.Title " + "FROM IssueInfo INNER JOIN IssueCopy ON IssueCopy.IssueFolderPath =IssueInfo.IssueFolderPath "
				+ "INNER JOIN PageTitle ON PageTitle.IssueFolderPath = IssueCopy.IssueFolderPath AND PageTitle.PageNo = IssueCopy.PageNo "
				+ "INNER JOIN UserNotes ON UserNotes.IssueFolderPath =IssueCopy.IssueFolderPath AND UserNotes.PageNo = IssueCopy.PageNo " + "WHERE UserNotes.IssueFolderPath='"
				+ ViewerActivity.pdfFolderName + "'";

		Cursor cr = db.rawQuery(rawSearchQuery, null);
		// Below API 11, the cursor is also handed to the activity's cursor management; it is
		// closed below either way.
		if (Build.VERSION.SDK_INT < 11) {
			mActivity.startManagingCursor(cr);
		}

		while (cr.moveToNext()) {
			PageNoHolder sh = new PageNoHolder();
			sh.mPageNo = cr.getInt(0);
			sh.mNotes = cr.getString(1);
			sh.mIssueFolderName = cr.getString(2);
			sh.mFileNameStr = cr.getString(3);
			sh.mPageTitle = cr.getString(4);
			data.add(sh);
			adapter.notifyDataSetChanged();
		}
		Log.i("cr lenght " + cr.getCount(), "data lenght " + data.size());
		cr.close();
		SylenexApplication.closeDatabase(db);

	}

	/**
	 * Opens the editor on the picked note's text; true keeps showAddNotes from clearing the field
	 * before setText fills it. The page and index are saved so the next save or delete acts on
	 * this row.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		PageNoHolder sh = data.get(arg2);
		showAddNotes(true);
		ed.setText(sh.mNotes);
		itemClicked = true;
		mPageNo = sh.mPageNo;
		itemPosition = arg2;

	}

	/**
	 * Static, so it acts on the views built by the latest createPageNoList. The notes button is
	 * hidden along with the editor controls while the list shows.
	 */
	public static void showNoteList() {
		myNotes_btn.setVisibility(View.GONE);
		ed.setVisibility(View.GONE);
		save_btn.setVisibility(View.GONE);
		delete_btn.setVisibility(View.GONE);
		noteList.setVisibility(View.VISIBLE);
	}

	/**
	 * false clears the editor for a new note; true keeps the text because the caller sets it next.
	 */
	public static void showAddNotes(boolean flag) {
		if(!flag) ed.setText("");
		myNotes_btn.setVisibility(View.VISIBLE);
		ed.setVisibility(View.VISIBLE);
		save_btn.setVisibility(View.VISIBLE);
		delete_btn.setVisibility(View.VISIBLE);
		noteList.setVisibility(View.GONE);
	}

	/**
	 * Deletion runs only if the current page of this issue has a saved row. The row removed is
	 * the one picked from the list, or the current page's when none is picked. Exceptions are
	 * printed and swallowed.
	 */
	private void deleteAndUpdateNoteList() {
		try {
			SQLiteDatabase db = SylenexApplication.openDatabase();
			String q = "select * from UserNotes where PageNo=" + ViewerActivityController.currentPageNo + " and IssueFolderPath=?";
			Cursor c = db.rawQuery(q, new String[] { ViewerActivity.pdfFolderName });
			if (c.getCount() >= 1) deleteNotes();
			c.close();
			SylenexApplication.closeDatabase(db);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * When no row was picked, scans data for the current page and keeps the last match as
	 * itemPosition. The row at itemPosition is deleted from the table and from data, so the list
	 * changes without a reload. Afterwards itemClicked is reset and the list is shown.
	 */
	private void deleteNotes() {
		try {
			SQLiteDatabase db = SylenexApplication.openDatabase();
			if (!itemClicked)
				for (int i = 0; i < data.size(); i++)
					if (data.get(i).mPageNo == ViewerActivityController.currentPageNo) itemPosition = i;
			String q = "delete from UserNotes where pageno=" + data.get(itemPosition).mPageNo + " and IssueFolderPath=?";
			db.execSQL(q, new Object[] { ViewerActivity.pdfFolderName });
			itemClicked = false;
			data.remove(itemPosition);
			adapter.notifyDataSetChanged();
			SylenexApplication.closeDatabase(db);
			showNoteList();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Holds one row from searchRecords; the adapter builds the thumbnail file name from
	 * mFileNameStr and mPageNo.
	 */
	public class PageNoHolder {

		public String mFileNameStr;
		public String mIssueFolderName;
		public String mNotes;
		public int mPageNo;
		public String mPageTitle;
	}

	/**
	 * HIGH density gives 20, LOW and MEDIUM 18, and any other density 22.
	 */
	public void setLayoutValues() {
		int density = mActivity.getResources().getDisplayMetrics().densityDpi;
		switch (density) {
		case DisplayMetrics.DENSITY_HIGH:
			fontSize = 20;
			break;
		case DisplayMetrics.DENSITY_LOW:
			fontSize = 18;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			fontSize = 18;
			break;
		default:
			fontSize = 22;
			break;
		}
	}
}
