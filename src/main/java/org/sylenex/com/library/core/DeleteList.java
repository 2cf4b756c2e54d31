/*
 * Builds a popup list of downloaded issues on a SylenexGridActivity and deletes one after the user
 * confirms. createDeleteList adds header, title, list and footer views chained by fixed ids, binds
 * a DeleteAdapter to the static data vector, then fills it with searchDownloadedBooks from the
 * IssueInfo table. Tapping a row asks for confirmation, and deleteIssue removes the issue's page
 * folder and its rows in the related tables, then clears its downloaded flag and refreshes the
 * shelf and the search list. adapter and data are static and shared by every instance, and the
 * constructor replaces data, so createDeleteList must run afterwards to bind an adapter to it.
 */
package org.sylenex.com.library.core;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wbtech.ums.MyAnalytics;

import java.io.File;
import java.util.Vector;

import org.sylenex.com.library.CommonFunctions;
import org.sylenex.com.library.SylenexApplication;
import org.sylenex.com.library.R;
import org.sylenex.com.library.activity.SylenexGridActivity;

public class DeleteList implements AdapterView.OnItemClickListener {

	public static DeleteAdapter adapter;
	public SylenexGridActivity mShelvesActivity;
	
	CommonFunctions CommonFunct;
	ListView deleteList;
	public static Vector<DeleteListHolder> data;
	public static int downloads = 0;
	public static EditText ed;
	TextView listTitle;
	String prevSearchText;
	public static boolean download = true;

	/**
	 * One list row; mIssueFolderName holds the IssueFolderPath value that deletion uses as its
	 * key, and mNOP holds the page count.
	 */
	public class DeleteListHolder {
		public String mIssueFolderName;
		public String mIssueTitle;
		public String mCoverImagePath;
		public int mNOP;
	}

	public DeleteList(SylenexGridActivity sh) {
		this.mShelvesActivity = sh;
		data = new Vector<DeleteListHolder>();
		CommonFunct = new CommonFunctions(mShelvesActivity);
		
	}

	/**
	 * Any exception is logged through DownloadPdf.CommonFunct.CatchLog, leaving the popup only
	 * partly built.
	 */
	public void createDeleteList(RelativeLayout deletelayout2) {
		try { 

			RelativeLayout.LayoutParams deletelayout2_params = new RelativeLayout.LayoutParams(
					SylenexGridActivity.popupWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
			deletelayout2_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			deletelayout2.setLayoutParams(deletelayout2_params);

			ImageView header = new ImageView(mShelvesActivity);

			RelativeLayout.LayoutParams header_params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			header_params.setMargins(0, 0, 0, 0);
			header.setLayoutParams(header_params);
			header.setBackgroundResource(R.drawable.quickaction_top_frame);
			deletelayout2.addView(header, header_params);
			// The ids 8, 50 and 10 are what the BELOW rules point to (title under header, list
			// under title, footer under list), so changing one means changing its matching rule.
			header.setId(8);
			header.setOnClickListener(null);

			RelativeLayout.LayoutParams listTitle_params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

			listTitle = new TextView(mShelvesActivity);
			listTitle_params.addRule(RelativeLayout.BELOW, 8);
			listTitle_params.setMargins(0, 0, 0, 0);
			listTitle.setLayoutParams(listTitle_params);
			
			if(SylenexGridActivity.android_version>=11){
				listTitle.setTextSize(20);
			}else{
				listTitle.setTextSize(15);
			}
			listTitle.setTextColor(Color.BLACK);
			listTitle.setBackgroundColor(Color.WHITE);
			listTitle.setText("Download issue list");
			listTitle.setPadding(10, 0, 0, 0);

			listTitle.setOnClickListener(null);
			deletelayout2.addView(listTitle, listTitle_params);
			listTitle.setId(50);

			// The list gets the fixed popupHeight, so the footer below it sits at a constant
			// offset.
			RelativeLayout.LayoutParams delete_params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					SylenexGridActivity.popupHeight);

			deleteList = new ListView(mShelvesActivity);
			delete_params.addRule(RelativeLayout.BELOW, 50);
			delete_params.setMargins(0, 0, 0, 0);
			deleteList.setLayoutParams(delete_params);
			deleteList.setCacheColorHint(Color.WHITE);
			deleteList.setBackgroundColor(Color.WHITE);

			adapter = new DeleteAdapter(mShelvesActivity, data);
			deleteList.setAdapter(adapter);

			deletelayout2.addView(deleteList, delete_params);
			deleteList.setId(10);

			ImageView footer = new ImageView(mShelvesActivity);

			RelativeLayout.LayoutParams footer_params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			footer_params.addRule(RelativeLayout.BELOW, 10);
			footer_params.setMargins(0, 0, 0, 0);
			footer.setLayoutParams(footer_params);
			footer.setBackgroundResource(R.drawable.quickaction_bottom_frame);
			footer.setOnClickListener(null);
			deletelayout2.addView(footer, footer_params);

			deleteList.setOnItemClickListener(this);

			searchDownloadedBooks();
		} catch (Exception e) {
			DownloadPdf.CommonFunct.CatchLog("DeleteList -  error in  DeleteList " , e);
		}
	}

	/**
	 * Clears and reloads the rows, newest IssueDate first; the column order in the SELECT must
	 * match the cursor indices 0 to 3 read below.
	 */
	public void searchDownloadedBooks() {
		try {
			data.removeAllElements();
			adapter.notifyDataSetChanged();

			DeleteListHolder issue = null;

			SQLiteDatabase db = SylenexApplication.openDatabase();
			Cursor cr;

			String rawSearchQuery = "SELECT IssueFolderPath,IssueTitle,CoverImagePath,NumberOfPages from IssueInfo where Isdownloaded = 1 order by IssueDate desc";

			cr = db.rawQuery(rawSearchQuery, null);
			
			// Before API 11 the cursor is also handed to the activity to manage; it is closed
			// explicitly either way.
			if (Build.VERSION.SDK_INT < 11) {
				mShelvesActivity.startManagingCursor(cr);
			}
			int c = 0;

			while (cr.moveToNext()) {
				issue = new DeleteListHolder();

				issue.mIssueFolderName = cr.getString(0);
				issue.mIssueTitle = cr.getString(1);
				issue.mCoverImagePath = cr.getString(2);
				issue.mNOP = cr.getInt(3);
				data.add(issue);
				c++;
				adapter.notifyDataSetChanged();

			}
			cr.close();
			SylenexApplication.closeDatabase(db);

			// With no downloaded rows, the title changes to say the list is empty.
			if (data.size() <= 0) {
				listTitle.setText("No Downloaded Items.");
			}
		} catch (Exception e) {
			DownloadPdf.CommonFunct.CatchLog("DeleteList -  error in  searchDownloadedBooks " , e);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// Only the index is captured; the row is looked up in data when Yes is pressed, so data
		// must not change while the dialog is open.
		final int position = pos;
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(mShelvesActivity);
			builder.setMessage("Do you really want to delete this Issue?")
					.setCancelable(false)
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {

									deleteIssue(position);
								}
							})
					.setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});

			AlertDialog alert = builder.create();
			alert.show();
		} catch (Exception e) {
			DownloadPdf.CommonFunct.CatchLog("DeleteList -  error in  onItemClick " , e);
		}
	}

	/**
	 * Order: analytics event, folder removal on disk, row deletes in IssueCopy, PageTitle and
	 * LinkInfo (plus PdfIssueInfo and Bookmarks when those tables exist), then Isdownloaded reset
	 * to 0. The IssueInfo row stays, so searchDownloadedBooks stops listing it.
	 */
	private void deleteIssue(int pos) {
		try {
			String folderPath = data.get(pos).mIssueFolderName;
			MyAnalytics.onEvent(mShelvesActivity, 1, "Bookshelf",
					"IssueDelete", "BookShelf", "edition_id", CommonFunctions.getEditionId(folderPath));
			SQLiteDatabase db = SylenexApplication.openDatabase();
			// Two candidate folders go to getCorrectPath, one under old_installationPath and one
			// under installationPath/pub_id, and the path it returns is the folder deleted.
			String filePath = CommonFunctions.getCorrectPath(SylenexApplication.old_installationPath + "/Pages/" + folderPath, SylenexApplication.installationPath + "/"
					+SylenexApplication.pub_id + "/Pages/" + folderPath,"testpath");

			File dir = new File(filePath);
			CommonFunctions.deleteDir(dir);

			String where = null;
			String[] whereArgs = null;
			where = "IssueFolderPath = ?";
			whereArgs = new String[] { folderPath };

			db.delete("IssueCopy", where,
					whereArgs);
			db.delete("PageTitle", where,
					whereArgs);
			db.delete("LinkInfo", where,
					whereArgs);
			if (CommonFunctions.isTableExists(db,"PdfIssueInfo"))
				db.delete("PdfIssueInfo", where,
						whereArgs);
			if (CommonFunctions.isTableExists(db,"Bookmarks"))
				db.delete("Bookmarks", where,
						whereArgs);

			String updateQuery = "update IssueInfo set Isdownloaded = 0 where IssueFolderPath = ?";
			db.execSQL(updateQuery, new Object[] { folderPath });
			SylenexApplication.closeDatabase(db);

			// The row leaves the list only after the disk and database work; if any earlier step
			// throws, it stays and the catch logs the error.
			data.remove(pos);
			adapter.notifyDataSetChanged();

			mShelvesActivity.setupViews();
			// The flag is set before searchRecords re-runs the current search text.
			OuterSearchList.deletedIssueSearch = true;
			SylenexGridActivity.searchList.searchRecords(OuterSearchList.tempSearch.searchText);

		} catch (Exception e) {
			DownloadPdf.CommonFunct.CatchLog("DeleteList -  error in  deleteIssue " , e);
		}
	}
}
