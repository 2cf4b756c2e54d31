/*
 * Searches the current issue and lists the pages whose text or title contains the typed words. A
 * search fills the shared results list, refreshes the list view, and registers this panel as the
 * controller's searchPage. The page view then asks found for each page it draws to decide on the
 * yellow frame. Choosing a result hides the panel and goes to that page.
 */
package org.melrodex.ui.viewer.views;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.Vector;

import org.melrodex.ui.viewer.ViewerActivity;
import org.melrodex.ui.viewer.ViewerActivityController;
import org.sylenex.com.library.CommonFunctions;
import org.sylenex.com.library.R;
import org.sylenex.com.library.SylenexApplication;

/**
 * Search in the issue: finds the pages whose text (IssueCopy) or title (PageTitle) holds the typed
 * words, frames them on the page view and goes to the one chosen.
 */
public class SearchControls extends RelativeLayout implements AdapterView.OnItemClickListener {
	public static EditText m_edit;
	/**
	 * Kept static so the toolbar and hideAllPopups can reach the single panel.
	 */
	public static SearchControls s_control;
	/**
	 * The adapter and found both read this same vector, so notifyDataSetChanged must follow each
	 * change.
	 */
	final Vector<PageNoList.PageNoHolder> results = new Vector<PageNoList.PageNoHolder>();
	ArrayAdapter<PageNoList.PageNoHolder> adapter;

	public SearchControls(Context c, ViewerActivity act) {
		super(c);
		s_control = this;
		LinearLayout box = new LinearLayout(c);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setBackgroundColor(Color.WHITE);
		m_edit = new EditText(c);
		m_edit.setSingleLine();
		m_edit.setHint("Search this issue");
		box.addView(m_edit);
		LinearLayout buttons = new LinearLayout(c);
		Button search = new Button(c), clear = new Button(c);
		search.setText("Search");
		clear.setText("Clear");
		buttons.addView(search);
		buttons.addView(clear);
		box.addView(buttons);
		ListView list = new ListView(c);
		adapter = new ArrayAdapter<PageNoList.PageNoHolder>(c, R.layout.year_adapter, results);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		box.addView(list, -1, ViewerActivity.popupHeight);
		addView(box, ViewerActivity.popupWidth, -2);
		setVisibility(GONE);
		search.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Leading and trailing spaces are dropped before searching.
				search(m_edit.getText().toString().trim());
			}
		});
		clear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CommonFunctions.clearSearchText();
			}
		});
	}

	void search(String text) {
		results.clear();
		// Empty text still clears the results and registers the panel, which removes every frame.
		if (text.length() > 0) {
			// The text is wrapped for a contains match; any % or _ the user types acts as a LIKE
			// wildcard.
			String like = "%" + text + "%";
			SQLiteDatabase db = SylenexApplication.openDatabase();
			// The inner join returns only pages that have both a PageTitle row and an IssueCopy
			// row; a match in either column counts.
			Cursor c = db.rawQuery("select PageTitle.PageNo, Title from PageTitle inner join IssueCopy on IssueCopy.IssueFolderPath = PageTitle.IssueFolderPath and IssueCopy.PageNo = PageTitle.PageNo where PageTitle.IssueFolderPath=? and (PageCopy like ? or Title like ?) order by PageTitle.PageNo",
					new String[] { ViewerActivity.pdfFolderName, like, like });
			while (c.moveToNext()) {
				PageNoList.PageNoHolder page = new PageNoList.PageNoHolder();
				page.mPageNo = c.getInt(0);
				// The row shows "Page " before the page's title.
				page.mPageTitle = "Page " + c.getString(1);
				results.add(page);
			}
			c.close();
			SylenexApplication.closeDatabase(db);
		}
		adapter.notifyDataSetChanged();
		// Registering the panel makes isFound consult these results; the invalidate redraws the
		// frames at once.
		ViewerActivityController.vController.searchPage = this;
		ViewerActivityController.vController.view.invalidate();
		hideKeyBoard();
	}

	// whether the page at index holds the searched words
	public boolean found(int index) {
		// Linear scan; index 0 matches mPageNo 1.
		for (PageNoList.PageNoHolder page : results)
			if (page.mPageNo == index + 1)
				return true;
		return false;
	}

	/**
	 * searchPage stays set, but with empty results no page is framed.
	 */
	public void clearHighlights() {
		results.clear();
		adapter.notifyDataSetChanged();
		m_edit.setText("");
		ViewerActivityController.vController.view.invalidate();
	}

	public void hideKeyBoard() {
		CommonFunctions.hideSearchKeyboard(m_edit);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		ViewEffects.hideWithoutAnimation(this);
		// Results store page numbers from 1, converted here to an index from 0.
		ViewerActivityController.iContoller.goToPage(results.get(pos).mPageNo - 1);
	}
}
