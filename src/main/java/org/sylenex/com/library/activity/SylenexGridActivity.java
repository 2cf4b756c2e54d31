/*
 * Shows the shelf grid of issue covers and keeps, in static fields, the running shelf and its
 * popup host so the list classes can call the static show methods. onCreate records popup sizes
 * from the screen, builds the toolbar and a hidden popup layout, then the grid. Each show method
 * hides the popup when given 0; otherwise it clears the popup host through newPopup and builds its
 * list there, so a new list replaces the last. onView either opens the reader on a downloaded
 * issue's PDF or starts DownloadPdf, whose completion rebuilds the grid through setupViews.
 */
package org.sylenex.com.library.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.melrodex.ui.viewer.ViewerActivity;
import org.sylenex.com.library.CommonFunctions;
import org.sylenex.com.library.R;
import org.sylenex.com.library.SylenexApplication;
import org.sylenex.com.library.account.AccountList;
import org.sylenex.com.library.core.DeleteList;
import org.sylenex.com.library.core.DownloadPdf;
import org.sylenex.com.library.core.HelpList;
import org.sylenex.com.library.core.MenuList;
import org.sylenex.com.library.core.OuterSearchList;
import org.sylenex.com.library.core.YearList;
import org.sylenex.com.library.core.main;
import org.sylenex.com.library.pushnotifications.GCMIntentService;

/**
 * The shelf: the covers of the issues in a grid, with a toolbar whose Menu and Help buttons open
 * the popup lists. The popups are built in the year layout, below the toolbar, one at a time.
 */
public class SylenexGridActivity extends Activity {
	/**
	 * Set in onCreate; the static show methods and the list classes reach the shelf through it, so
	 * they need a shelf created first.
	 */
	public static SylenexGridActivity mShelvesActivity;
	public static RelativeLayout year;
	public static TextView yearText;
	public static String currentYearSelected = "All";
	/**
	 * Static flags shared with the list classes; here only helpPopupflag is set, when the Help
	 * list is opened.
	 */
	public static boolean helpPopupflag, helpflag, menuflag, yearflag;
	/**
	 * popupWidth is 80% of main.mimScreenWidth, for example 720 gives 576; popupHeight is half the
	 * display height.
	 */
	public static int popupWidth, popupHeight, android_version;
	public static OuterSearchList searchList;
	static AccountList accountList;

	/**
	 * The Menu labels in order; "Account" is swapped for "Login" for a sample issue when the menu
	 * is built.
	 */
	static final String[] MENU = { "Archives", "Sync", "Search", "Download", "Delete", "Store",
			"Account", "News", "Contact Help Desk", "Help", "Notification" };
	static final String[] HELP = { "Help", "Settings", "Account", "Contact Help Desk", "News", "Notification" };

	GridView grid;
	BooksAdapter adapter;
	CommonFunctions commonFunctions;
	/**
	 * Updated by the grid's scroll listener and read through getScrollState.
	 */
	private int mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			mShelvesActivity = this;
			android_version = Build.VERSION.SDK_INT;
			commonFunctions = new CommonFunctions(this);
			setContentView(R.layout.bookshelf_layout);
			popupWidth = (int) (main.mimScreenWidth * 0.8);
			popupHeight = (int) (getWindowManager().getDefaultDisplay().getHeight() * 0.5);
			// Reset on each creation, so a new shelf opens on all years and the grid below shows
			// the default query.
			currentYearSelected = "All";
			searchList = new OuterSearchList(this);
			accountList = new AccountList(this);
			setupToolBar();
			setupViews();
			// The help screen is shown once: the flag is cleared before starting it, so it does
			// not reopen with the next shelf.
			if (SylenexApplication.showHelpScreen) {
				SylenexApplication.showHelpScreen = false;
				startActivity(new Intent(this, LibraryHelp.class));
			}
		} catch (Exception e) {
			commonFunctions.CatchLog("SylenexGridActivity - onCreate ", e);
		}
	}

	private void setupToolBar() {
		RelativeLayout toolbar = (RelativeLayout) findViewById(R.id.toolbar);
		toolbar.setBackgroundResource(R.drawable.bg);
		Button menu = toolbarButton("Menu", (RelativeLayout) findViewById(R.id.ll1));
		Button help = toolbarButton("Help", (RelativeLayout) findViewById(R.id.ll3));
		yearText = new TextView(this);
		yearText.setTextColor(Color.WHITE);
		yearText.setTextSize(18);
		yearText.setText("  " + currentYearSelected);
		((RelativeLayout) findViewById(R.id.ll2)).addView(yearText);

		// The popup host: placed under the toolbar at full width, hidden until a list is built in
		// it by newPopup.
		year = new RelativeLayout(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -2);
		params.addRule(RelativeLayout.BELOW, R.id.toolbar);
		((RelativeLayout) toolbar.getParent()).addView(year, params);
		year.setVisibility(View.GONE);

		menu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A fresh copy each tap, so the label swap below never changes MENU itself.
				ArrayList<String> labels = new ArrayList<String>(Arrays.asList(MENU));
				// a sample issue is read without an account: the menu offers the login instead
				if (CommonFunctions.isSampleIssue())
					labels.set(labels.indexOf("Account"), "Login");
				// MenuList builds its rows in a new popup, which replaces any list shown before.
				new MenuList(mShelvesActivity, labels).createMenuList(newPopup());
			}
		});
		help.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				helpPopupflag = true;
				new HelpList(mShelvesActivity, new ArrayList<String>(Arrays.asList(HELP)))
						.createHelpList(newPopup());
			}
		});
	}

	private Button toolbarButton(String label, RelativeLayout parent) {
		Button b = new Button(this);
		b.setText(label);
		parent.addView(b);
		return b;
	}

	// the layout a popup list is built in, in place of the one shown before
	RelativeLayout newPopup() {
		// Clears the previous list first, so the host holds one popup at a time, then makes the
		// host visible.
		removeAllViews();
		RelativeLayout popup = new RelativeLayout(this);
		year.addView(popup);
		year.setVisibility(View.VISIBLE);
		return popup;
	}

	int getScrollState() {
		return mScrollState;
	}

	boolean isPendingCoversUpdate() {
		return false;
	}

	// the grid of covers, of the year chosen in the archives
	public void setupViews() {
		try {
			float screenWidth = getWindowManager().getDefaultDisplay().getWidth();
			// Columns come from the screen width divided by main.divFactor, rounded; on a screen
			// under 7 inches one column is dropped when more than one fits. For example, 3.6
			// rounds to 4, and a small device then uses 3.
			int noOfCol = Math.round(screenWidth / main.divFactor);
			if (commonFunctions.calculateTabletDiagonal() < 7 && noOfCol > 1)
				noOfCol--;
			grid = (GridView) findViewById(R.id.ImageGrid);
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
				grid.setBackgroundResource(R.drawable.defaultportrait);
			else
				grid.setBackgroundResource(R.drawable.defaultlandscape);
			grid.setNumColumns(noOfCol);
			// One pixel wider than a cover, giving a gap between columns.
			grid.setColumnWidth(main.coverWidth + 1);
			adapter = new BooksAdapter(this);
			// "All" keeps the adapter's default rows; any chosen year replaces its cursor with
			// that year's query.
			if (!currentYearSelected.equals("All"))
				adapter.changeCursor(adapter.runQuery(currentYearSelected));
			grid.setAdapter(adapter);
			grid.setOnScrollListener(new AbsListView.OnScrollListener() {
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// covers skipped during a fling are loaded once it ends
					boolean flingEnded = mScrollState == SCROLL_STATE_FLING && scrollState != SCROLL_STATE_FLING;
					// The old state is read before it is replaced, so a fling that has just ended
					// is noticed.
					mScrollState = scrollState;
					if (flingEnded)
						adapter.notifyDataSetChanged();
				}

				public void onScroll(AbsListView view, int first, int visible, int total) {
				}
			});
		} catch (Exception e) {
			commonFunctions.CatchLog("SylenexGridActivity - setupViews ", e);
		}
	}

	/**
	 * Only hides the popup host; its views stay until newPopup or removeAllViews clears them.
	 */
	public static void hideAllLists() {
		if (year != null)
			year.setVisibility(View.GONE);
	}

	public static void removeAllViews() {
		if (year != null)
			year.removeAllViews();
	}

	/**
	 * Each show method takes 0 to hide the popup; any other value builds the list.
	 */
	public static void showYearList(int show) {
		if (show == 0) {
			hideAllLists();
			return;
		}
		ArrayList<String> years = new ArrayList<String>();
		years.add("All");
		SQLiteDatabase db = SylenexApplication.openDatabase();
		// Years are the first four characters of IssueDate, distinct and newest first, leaving out
		// placeholder rows titled 'Empty'; "All" is added above them.
		Cursor c = db.rawQuery("select distinct substr(IssueDate, 1, 4) y from IssueInfo where IssueTitle != 'Empty' order by y desc", null);
		while (c.moveToNext())
			years.add(c.getString(0));
		c.close();
		SylenexApplication.closeDatabase(db);
		new YearList(mShelvesActivity, years.toArray(new String[0])).createYearList(mShelvesActivity.newPopup());
	}

	// a tapped cover: opens a downloaded issue, else downloads it
	public void onView(String folder, String cover, String title) {
		hideAllLists();
		SQLiteDatabase db = SylenexApplication.openDatabase();
		Cursor c = db.rawQuery("select Isdownloaded from IssueInfo where IssueFolderPath=?", new String[] { folder });
		// Downloaded means a matching row with Isdownloaded equal to 1; a missing row counts as
		// not downloaded and starts a download.
		boolean downloaded = c.moveToFirst() && c.getInt(0) == 1;
		c.close();
		SylenexApplication.closeDatabase(db);
		if (downloaded)
			openIssue(folder, 1);
		else
			new DownloadPdf(this, folder).execute();
	}

	// the reader on the issue's PDF, at pageNo, in place of the shelf
	public void openIssue(String folder, int pageNo) {
		// The shelf is finished after starting the reader, so it does not stay under it.
		openIssue(this, folder, pageNo);
		finish();
	}

	public static void openIssue(Activity from, String folder, int pageNo) {
		// checkPdfFolder is given both the old and the current Pages folder of the issue, and its
		// result is the file the reader opens.
		String pdf = new CommonFunctions(from).checkPdfFolder(SylenexApplication.old_installationPath + "/Pages/" + folder,
				SylenexApplication.installationPath + "/" + SylenexApplication.pub_id + "/Pages/" + folder);
		// The reader gets the PDF as a file URI and reads folderName and pageNo from the extras.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(pdf)), from, ViewerActivity.class);
		intent.putExtra("folderName", folder);
		intent.putExtra("pageNo", pageNo);
		from.startActivity(intent);
	}

	public static void showDeleteList(int show) {
		if (show == 0) {
			hideAllLists();
			return;
		}
		new DeleteList(mShelvesActivity).createDeleteList(mShelvesActivity.newPopup());
	}

	// the issues not yet downloaded; one chosen is downloaded
	public static void showDownloadList(int show) {
		if (show == 0) {
			hideAllLists();
			return;
		}
		// The two lists are filled in step, so one position indexes the same issue in both; rows
		// are newest first and leave out placeholder rows.
		final ArrayList<String> titles = new ArrayList<String>(), folders = new ArrayList<String>();
		SQLiteDatabase db = SylenexApplication.openDatabase();
		Cursor c = db.rawQuery("select IssueFolderPath, IssueTitle from IssueInfo where Isdownloaded=0 and IssueTitle != 'Empty' order by IssueDate desc", null);
		while (c.moveToNext()) {
			folders.add(c.getString(0));
			titles.add(c.getString(1));
		}
		c.close();
		SylenexApplication.closeDatabase(db);
		RelativeLayout popup = mShelvesActivity.newPopup();
		// The list is 80% of the screen width with its height following its content, set against
		// the right edge.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(popupWidth, -2);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		ListView list = new ListView(mShelvesActivity);
		list.setBackgroundColor(Color.WHITE);
		list.setAdapter(new ArrayAdapter<String>(mShelvesActivity, R.layout.year_adapter, titles));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// A tap goes through onView, which hides the popup and starts the download for
				// that folder.
				mShelvesActivity.onView(folders.get(pos), "", titles.get(pos));
			}
		});
		popup.addView(list, params);
	}

	public static void showSearchList(int show) {
		if (show == 0) {
			hideAllLists();
			return;
		}
		searchList.createSearchList(mShelvesActivity.newPopup());
	}

	public static void callAccountList(int show) {
		if (show == 0) {
			hideAllLists();
			return;
		}
		accountList.createAccountList(mShelvesActivity.newPopup());
	}

	// the notification row of the lists: registers this device for push notifications or not
	public static void toogleNotification(boolean on) {
		// Registering uses GCMIntentService.SENDER_ID; both calls go through the shelf, so a shelf
		// must exist.
		if (on)
			GCMRegistrar.register(mShelvesActivity, GCMIntentService.SENDER_ID);
		else
			GCMRegistrar.unregister(mShelvesActivity);
	}
}
