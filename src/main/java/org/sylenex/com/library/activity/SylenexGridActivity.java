package org.sylenex.com.library.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.sylenex.com.library.CommonFunctions;
import org.sylenex.com.library.SylenexApplication;
import org.sylenex.com.library.R;
import org.sylenex.com.library.core.HelpList;
import org.sylenex.com.library.core.MenuList;
import org.sylenex.com.library.core.OuterSearchList;
import org.sylenex.com.library.core.YearList;
import org.sylenex.com.library.core.main;

/**
 * The shelf: the covers of the issues in a grid, with a toolbar whose Menu and Help buttons open
 * the popup lists. The popups are built in the year layout, below the toolbar, one at a time.
 */
public class SylenexGridActivity extends Activity {
	public static SylenexGridActivity mShelvesActivity;
	public static RelativeLayout year;
	public static TextView yearText;
	public static String currentYearSelected = "All";
	public static boolean helpPopupflag, helpflag, menuflag, yearflag;
	public static int popupWidth, popupHeight, android_version;
	public static OuterSearchList searchList;

	static final String[] MENU = { "Archives", "Sync", "Search", "Download", "Delete", "Store",
			"Account", "News", "Contact Help Desk", "Help", "Notification" };
	static final String[] HELP = { "Help", "Settings", "Account", "Contact Help Desk", "News", "Notification" };

	GridView grid;
	BooksAdapter adapter;
	CommonFunctions commonFunctions;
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
			currentYearSelected = "All";
			setupToolBar();
			setupViews();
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

		year = new RelativeLayout(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -2);
		params.addRule(RelativeLayout.BELOW, R.id.toolbar);
		((RelativeLayout) toolbar.getParent()).addView(year, params);
		year.setVisibility(View.GONE);

		menu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new MenuList(mShelvesActivity, new ArrayList<String>(Arrays.asList(MENU)))
						.createMenuList(newPopup());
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
			int noOfCol = Math.round(screenWidth / main.divFactor);
			if (commonFunctions.calculateTabletDiagonal() < 7 && noOfCol > 1)
				noOfCol--;
			grid = (GridView) findViewById(R.id.ImageGrid);
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
				grid.setBackgroundResource(R.drawable.defaultportrait);
			else
				grid.setBackgroundResource(R.drawable.defaultlandscape);
			grid.setNumColumns(noOfCol);
			grid.setColumnWidth(main.coverWidth + 1);
			adapter = new BooksAdapter(this);
			if (!currentYearSelected.equals("All"))
				adapter.changeCursor(adapter.runQuery(currentYearSelected));
			grid.setAdapter(adapter);
			grid.setOnScrollListener(new AbsListView.OnScrollListener() {
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// covers skipped during a fling are loaded once it ends
					boolean flingEnded = mScrollState == SCROLL_STATE_FLING && scrollState != SCROLL_STATE_FLING;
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

	public static void hideAllLists() {
		if (year != null)
			year.setVisibility(View.GONE);
	}

	public static void removeAllViews() {
		if (year != null)
			year.removeAllViews();
	}

	public static void showYearList(int show) {
		if (show == 0) {
			hideAllLists();
			return;
		}
		ArrayList<String> years = new ArrayList<String>();
		years.add("All");
		SQLiteDatabase db = SylenexApplication.openDatabase();
		Cursor c = db.rawQuery("select distinct substr(IssueDate, 1, 4) y from IssueInfo where IssueTitle != 'Empty' order by y desc", null);
		while (c.moveToNext())
			years.add(c.getString(0));
		c.close();
		SylenexApplication.closeDatabase(db);
		new YearList(mShelvesActivity, years.toArray(new String[0])).createYearList(mShelvesActivity.newPopup());
	}

	public void onView(String folder, String cover, String title) {
	}

	public static void showDeleteList(int show) {
	}

	public static void showDownloadList(int show) {
	}

	public static void showSearchList(int show) {
	}

	public static void callAccountList(int show) {
	}

	public static void toogleNotification(boolean on) {
	}
}
