/*
 * Builds a right-aligned search popup with a text field, a Search button and a result list, and
 * runs the search against the issue database. searchRecords refills the shared data vector with
 * issue-title matches first, then page-title matches. The ArrayAdapter shows these rows through
 * SearchHolder.toString. A click opens a downloaded issue at the row's page, or starts its
 * download. The last query text is kept in the static tempSearch, so a popup built later shows it
 * again. Results only reach the screen once createSearchList has run, since adapter stays null
 * until then.
 */
package org.sylenex.com.library.core;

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

import org.sylenex.com.library.R;
import org.sylenex.com.library.SylenexApplication;
import org.sylenex.com.library.activity.SylenexGridActivity;

/**
 * The shelf's search: finds issues by title and pages by page title; a result opens its issue at
 * its page, or downloads the issue first.
 */
public class OuterSearchList implements AdapterView.OnItemClickListener {
	/**
	 * Static, so the text outlives any one instance; createSearchList prefills the field from it.
	 */
	public static SearchInfo tempSearch = new SearchInfo();
	public static boolean deletedIssueSearch;

	SylenexGridActivity mShelvesActivity;
	/**
	 * Backing list of the adapter; it is cleared and refilled in place, so the adapter built over
	 * it sees each new result set after notifyDataSetChanged.
	 */
	Vector<SearchHolder> data = new Vector<SearchHolder>();
	ArrayAdapter<SearchHolder> adapter;

	/**
	 * One result row; pageNo is the constant 1 for an issue hit, and downloaded is the
	 * Isdownloaded column, where 1 means the issue is on the device.
	 */
	static class SearchHolder {
		String folder, text;
		int pageNo, downloaded;

		public String toString() {
			return text;
		}
	}

	public OuterSearchList(SylenexGridActivity sh) {
		mShelvesActivity = sh;
	}

	public void createSearchList(RelativeLayout searchlayout) {
		// -2 is WRAP_CONTENT, so the popup is popupWidth wide and as tall as its content.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(SylenexGridActivity.popupWidth, -2);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		searchlayout.setLayoutParams(params);
		LinearLayout box = new LinearLayout(mShelvesActivity);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setBackgroundColor(Color.WHITE);
		searchlayout.addView(box);
		final EditText ed = new EditText(mShelvesActivity);
		ed.setSingleLine();
		ed.setHint("Search issues and pages");
		ed.setText(tempSearch.searchText);
		box.addView(ed);
		Button go = new Button(mShelvesActivity);
		go.setText("Search");
		box.addView(go);
		ListView list = new ListView(mShelvesActivity);
		adapter = new ArrayAdapter<SearchHolder>(mShelvesActivity, R.layout.year_adapter, data);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		// -1 is MATCH_PARENT; the fixed height popupHeight keeps the list from growing with the
		// number of results.
		box.addView(list, new LinearLayout.LayoutParams(-1, SylenexGridActivity.popupHeight));
		go.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The field is read when the button is clicked, not when the popup is built.
				searchRecords(ed.getText().toString());
			}
		});
	}

	// issues whose title holds text, then pages whose title holds it
	public void searchRecords(String text) {
		tempSearch.searchText = text;
		data.clear();
		// Blank or whitespace-only text clears the results without querying, though the untrimmed
		// text is still stored in tempSearch.
		if (text != null && text.trim().length() > 0) {
			// Both queries share one LIKE pattern, passed as a bound argument; for example "news"
			// becomes "%news%".
			String[] like = { "%" + text.trim() + "%" };
			SQLiteDatabase db = SylenexApplication.openDatabase();
			// The constants 1 and '' stand in for the page number and page title, so add() reads
			// both queries with one column layout; issues titled 'Empty' are left out.
			Cursor c = db.rawQuery("select IssueFolderPath, IssueTitle, Isdownloaded, 1, '' from IssueInfo where IssueTitle like ? and IssueTitle != 'Empty' order by IssueDate desc", like);
			add(c);
			// The join supplies each page's issue title and download state; newest issue first,
			// then pages in ascending order.
			c = db.rawQuery("select IssueInfo.IssueFolderPath, IssueTitle, Isdownloaded, PageNo, Title from PageTitle inner join IssueInfo on IssueInfo.IssueFolderPath = PageTitle.IssueFolderPath where Title like ? order by IssueDate desc, PageNo", like);
			add(c);
			SylenexApplication.closeDatabase(db);
		}
		// adapter is null when searchRecords runs before createSearchList.
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	private void add(Cursor c) {
		while (c.moveToNext()) {
			SearchHolder h = new SearchHolder();
			h.folder = c.getString(0);
			h.downloaded = c.getInt(2);
			h.pageNo = c.getInt(3);
			// An empty fifth column marks an issue hit. For example, the issue "Spring" shows as
			// "Spring", and its page 4 titled "Recipes" shows as "Spring - Page 4: Recipes".
			h.text = c.getString(4).length() == 0 ? c.getString(1) : c.getString(1) + " - Page " + h.pageNo + ": " + c.getString(4);
			data.add(h);
		}
		c.close();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// pos indexes data directly, because the adapter shows data in the same order.
		SearchHolder h = data.get(pos);
		SylenexGridActivity.hideAllLists();
		if (h.downloaded == 1)
			mShelvesActivity.openIssue(h.folder, h.pageNo);
		else
			new DownloadPdf(mShelvesActivity, h.folder).execute();
	}
}
