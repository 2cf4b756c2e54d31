package org.melrodex.ui.viewer;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.widget.RelativeLayout;

import org.melrodex.core.models.DocumentModel;
import org.melrodex.ui.viewer.views.AddNotesLayout;
import org.melrodex.ui.viewer.views.BookmarkList;
import org.melrodex.ui.viewer.views.HtmlPopup;
import org.melrodex.ui.viewer.views.PageBottomToolbarControls;
import org.melrodex.ui.viewer.views.PageNoList;
import org.melrodex.ui.viewer.views.PageViewToolbarControls;
import org.melrodex.ui.viewer.views.SearchControls;
import org.melrodex.ui.viewer.views.ShareControl;
import org.melrodex.ui.viewer.views.ShareList;
import org.melrodex.ui.viewer.views.ThumbControl;
import org.sylenex.com.library.CommonFunctions;
import org.sylenex.com.library.SylenexApplication;
import org.sylenex.com.library.SylenexConfig;

/**
 * The reader: the PDF (the intent's data) in the folder of extra folderName, opened at
 * extra pageNo (from 1), with its toolbars and panels.
 */
public class ViewerActivity extends Activity {
	public static ViewerActivity act;
	public static String pdfFolderName;
	public static int PageMode, pageZero, currentPageIndex, currentScreenWidth, popupWidth, popupHeight;
	public static boolean directPageFlag, orientationFlag;
	public static HtmlPopup htmlPopup;
	CommonFunctions CommonFunctions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		act = this;
		CommonFunctions = new CommonFunctions(this);
		try {
			pdfFolderName = getIntent().getStringExtra("folderName");
			SQLiteDatabase db = SylenexApplication.openDatabase();
			Cursor c = db.rawQuery("select PageMode, Page0 from PdfIssueInfo where IssueFolderPath=?", new String[] { pdfFolderName });
			if (c.moveToFirst()) {
				PageMode = c.getInt(0);
				pageZero = c.getInt(1);
			}
			c.close();
			SylenexApplication.closeDatabase(db);
			currentScreenWidth = getWindowManager().getDefaultDisplay().getWidth();
			popupWidth = (int) (currentScreenWidth * 0.5);
			popupHeight = (int) (getWindowManager().getDefaultDisplay().getHeight() * 0.5);

			DocumentModel model = new DocumentModel(getIntent().getData().getPath(), pdfFolderName);
			ViewerActivityController controller = new ViewerActivityController(this, model);
			RelativeLayout root = new RelativeLayout(this);
			root.addView(controller.view, -1, -1);
			PageViewToolbarControls top = new PageViewToolbarControls(this, this);
			top.setId(2100);
			root.addView(top, -1, -2);
			RelativeLayout.LayoutParams below = new RelativeLayout.LayoutParams(-1, -2);
			below.addRule(RelativeLayout.BELOW, 2100);
			PageBottomToolbarControls bottom = new PageBottomToolbarControls(this, this);
			root.addView(new PageNoList(this, this), below);
			root.addView(new ThumbControl(this, this), below);
			root.addView(new SearchControls(this, this), below);
			root.addView(new BookmarkList(this, this), below);
			root.addView(new ShareList(this, this), below);
			root.addView(new ShareControl(this, this), below);
			root.addView(bottom, -1, -1);
			root.addView(new AddNotesLayout(this, this), -2, -2);
			setContentView(root);
			PageViewToolbarControls.hideAllPopups();
			ViewerActivityController.iContoller.goToPage(getIntent().getIntExtra("pageNo", 1) - 1);
		} catch (Exception e) {
			CommonFunctions.CatchLog("ViewerActivity - onCreate ", e);
		}
	}

	// the link of the page shown, in the publisher's online archive
	public static String getTwitterUrl() {
		return SylenexConfig.archeiveSearch_Url + SylenexApplication.pub_id + "/" + pdfFolderName + "/"
				+ ViewerActivityController.currentPageNo;
	}

	// hands the page link, or the app's, to Facebook's share page, where the user signs in
	public static void loginToFacebook() {
		String link = ShareList.flag ? getTwitterUrl() : SylenexApplication.appUrl;
		act.startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://www.facebook.com/sharer/sharer.php?u=" + Uri.encode(link))));
	}
}
