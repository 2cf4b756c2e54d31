/*
 * Lists the issue's page titles from the PageTitle table in a hidden half-screen panel; choosing
 * one goes to that page. The rows are kept in a static vector that ThumbControl later reads to
 * build its thumbnails, so this panel must be built first.
 */
package org.melrodex.ui.viewer.views;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.Vector;

import org.melrodex.ui.viewer.ViewerActivity;
import org.melrodex.ui.viewer.ViewerActivityController;
import org.sylenex.com.library.R;
import org.sylenex.com.library.SylenexApplication;

/**
 * The page list: the title of each page of the issue (table PageTitle); choosing one goes there.
 * data holds a row a page, in page order.
 */
public class PageNoList extends LinearLayout implements AdapterView.OnItemClickListener {
	public static RelativeLayout pageNolayout;
	/**
	 * Static and replaced by each new instance; it holds one holder per PageTitle row of the
	 * current issue.
	 */
	public static Vector<PageNoHolder> data;

	public static class PageNoHolder {
		public int mPageNo;
		public String mPageTitle;

		/**
		 * ArrayAdapter shows each row through toString, so the title is the row text.
		 */
		public String toString() {
			return mPageTitle;
		}
	}

	public PageNoList(Context c, ViewerActivity act) {
		super(c);
		data = new Vector<PageNoHolder>();
		SQLiteDatabase db = SylenexApplication.openDatabase();
		// Ordering by PageNo keeps the list positions in page order.
		Cursor cr = db.rawQuery("select PageNo, Title from PageTitle where IssueFolderPath=? order by PageNo",
				new String[] { ViewerActivity.pdfFolderName });
		while (cr.moveToNext()) {
			PageNoHolder page = new PageNoHolder();
			page.mPageNo = cr.getInt(0);
			page.mPageTitle = cr.getString(1);
			data.add(page);
		}
		cr.close();
		SylenexApplication.closeDatabase(db);

		pageNolayout = new RelativeLayout(c);
		ListView list = new ListView(c);
		list.setBackgroundColor(Color.WHITE);
		list.setAdapter(new ArrayAdapter<PageNoHolder>(c, R.layout.year_adapter, data));
		list.setOnItemClickListener(this);
		// Uses the popup sizes ViewerActivity sets before building panels.
		pageNolayout.addView(list, ViewerActivity.popupWidth, ViewerActivity.popupHeight);
		addView(pageNolayout);
		// Stays hidden until a toolbar shows it.
		pageNolayout.setVisibility(GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		ViewEffects.hideWithoutAnimation(pageNolayout);
		// mPageNo counts from 1, while goToPage takes an index from 0.
		ViewerActivityController.iContoller.goToPage(data.get(pos).mPageNo - 1);
	}
}
