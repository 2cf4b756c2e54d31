package org.melrodex.ui.viewer.views;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.melrodex.ui.viewer.ViewerActivity;
import org.melrodex.ui.viewer.ViewerActivityController;
import org.sylenex.com.library.CommonFunctions;
import org.sylenex.com.library.R;
import org.sylenex.com.library.SylenexApplication;

/**
 * The reader's top toolbar: back to the library, the thumbnail strip, the search, the bookmarks
 * and the share list.
 */
public class PageViewToolbarControls extends LinearLayout {
	public static boolean contentFlag; // set before a jump to a page chosen in a page link

	public PageViewToolbarControls(Context c, final ViewerActivity act) {
		super(c);
		setBackgroundResource(R.drawable.bg_black_bottom);
		ImageView library = new ImageView(c);
		library.setImageResource(R.drawable.library);
		library.setPadding(5, 5, 5, 5);
		addView(library);
		library.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CommonFunctions.closeStore(act);
			}
		});
		addButton(c, "Pages", 0);
		addButton(c, "Search", 1);
		addButton(c, "Bookmarks", 2);
		addButton(c, "Share", 3);
	}

	// a button that shows its panel alone, or hides it
	private void addButton(Context c, String label, final int panel) {
		Button b = new Button(c);
		b.setText(label);
		addView(b);
		b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				View shown = new View[] { ThumbControl.mainlayout, SearchControls.s_control,
						BookmarkList.searchlayout, ShareList.menulayout }[panel];
				boolean hidden = shown.getVisibility() != View.VISIBLE;
				hideAllPopups();
				if (hidden)
					ViewEffects.toggleControlsWithoutAnimation(shown);
			}
		});
	}

	// hides every panel of the reader
	public static void hideAllPopups() {
		ViewEffects.hideWithoutAnimation(PageNoList.pageNolayout);
		ViewEffects.hideWithoutAnimation(ThumbControl.mainlayout);
		ViewEffects.hideWithoutAnimation(SearchControls.s_control);
		ViewEffects.hideWithoutAnimation(BookmarkList.searchlayout);
		ViewEffects.hideWithoutAnimation(ShareList.menulayout);
		ViewEffects.hideWithoutAnimation(ShareControl.mainlayout);
		ViewEffects.hideWithoutAnimation(AddNotesLayout.addNoteslayout);
	}

	// the table of contents page
	public static void getContentPage() {
		SQLiteDatabase db = SylenexApplication.openDatabase();
		Cursor c = db.rawQuery("select TOC from PdfIssueInfo where IssueFolderPath=?", new String[] { ViewerActivity.pdfFolderName });
		int toc = c.moveToFirst() ? c.getInt(0) : 1;
		c.close();
		SylenexApplication.closeDatabase(db);
		ViewerActivityController.iContoller.goToPage(toc - 1);
	}
}
