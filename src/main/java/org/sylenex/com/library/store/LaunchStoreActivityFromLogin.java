/*
 * Shows a store screen of issue covers read from the local SQLite database, picking a layout by
 * screen diagonal and a "viewType" intent extra. onCreate fills the static data vector from
 * StoreForCovers and finds the subscription row. In bookshelf mode it also finds the latest issue
 * and whether the user owns it, then gives data to a Gallery adapter and wires the buttons. In
 * bookshelf mode, taps on covers, the subscribe button or an unowned latest issue open a confirm
 * dialog that sets static PurchaseIssue and PurchaseHandler fields before buying; in other modes
 * those taps open the login form. The listeners and the static dialog method use the static act
 * field as their context, so onCreate must run before any of them.
 */
package org.sylenex.com.library.store;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import org.melrodex.ui.viewer.ViewerActivity;
import org.sylenex.com.library.CommonFunctions;
import org.sylenex.com.library.SylenexApplication;
import org.sylenex.com.library.R;
import org.sylenex.com.library.activity.IOUtilities;
import org.sylenex.com.library.activity.ImageUtilities;
import org.sylenex.com.library.core.main;
import org.sylenex.com.library.store.util.PurchaseHandler;

public class LaunchStoreActivityFromLogin extends Activity {
	/**
	 * Set in onCreate to the running instance; static so the static purchase dialog and the
	 * anonymous listeners can reach the activity.
	 */
	public static LaunchStoreActivityFromLogin act;
	Button Back, sync, latestBuy, subscribe, SignIn;
	TextView mainTitle, title0, title1, title2, title3;
	/**
	 * "bookshelf" selects the signed-in mode; any other value from the launching intent gives the
	 * view where purchase taps open the login form.
	 */
	public static String viewType;
	/**
	 * Store rows newest first from searchRecords, plus the row searchLatestRecord appends. The
	 * same Vector goes to the gallery adapter, so a gallery position indexes straight into it.
	 */
	public static Vector<ThumbHolder> data;
	public static ThumbHolder th_latestIssue;
	ImageView latest_cov;
	/**
	 * Created in onCreate only when SylenexApplication.devid is 2; static, so it outlives a single
	 * activity instance.
	 */
	static PurchaseIssue purchase_Issue;
	String path, currentIssueTitle;
	/**
	 * latestIssueOwned is 0 when the issue is found in neither table, 1 when it is in UserIssue
	 * and 2 when it is only in StoreForCovers. dialonal holds calculateTabletDiagonal's result,
	 * compared against 7 and 9 for layouts and text sizes.
	 */
	int latestIssueOwned, dialonal;
	ThumbHolder th_subscription;
	String[] textSettings, visibilitySetting;
	Gallery myGallery;
	static CommonFunctions commonFunctions ;
	/**
	 * 1 for a subscription purchase and 2 for a single issue, set by
	 * showPurchaseDialogForGooglePlay.
	 */
	public static int productType;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// All setup runs in one try, so an exception such as a missing "viewType" extra is only
		// printed and leaves the screen partly set up.
		try {
			commonFunctions= new CommonFunctions(this);
			RelativeLayout ll = null;
			dialonal = commonFunctions.calculateTabletDiagonal();
			latestIssueOwned = 0;
			// For example a diagonal of 5 picks the mobile layout, 8 the 7 layout and 10 the 9
			// layout, whose root has a different id.
			if (dialonal < 7) {
				setContentView(R.layout.store_grid_from_login_mobile);
				ll = (RelativeLayout) findViewById(R.id.hr_rr);
			} else if (dialonal >= 7 && dialonal < 9) {
				setContentView(R.layout.store_grid_from_login_7);
				ll = (RelativeLayout) findViewById(R.id.hr_rr);
			} else if (dialonal >= 9) {
				setContentView(R.layout.store_grid_from_login_9);
				ll = (RelativeLayout) findViewById(R.id.Login_store);
			}
			act = this;
			int orientation = getResources().getConfiguration().orientation;
			CommonFunctions.setBackground(ll,orientation);
			// getExtras() must be non-null here, and every later mode check compares this value,
			// so a null string would fail each of them.
			viewType = getIntent().getExtras().getString("viewType");
			Back = (Button) findViewById(R.id.hr_btn0);
			sync = (Button) findViewById(R.id.hr_btn_sync);
			latestBuy = (Button) findViewById(R.id.hr_btn1);
			subscribe = (Button) findViewById(R.id.hr_btn2);
			SignIn = (Button) findViewById(R.id.hr_btn3);
			mainTitle = (TextView) findViewById(R.id.hr_mainTitle);
			title0 = (TextView) findViewById(R.id.hr_title0);
			// This id is what rrr1 is placed RIGHT_OF below, so the two numbers must change
			// together.
			title0.setId(1005);
			title1 = (TextView) findViewById(R.id.hr_title1);
			title2 = (TextView) findViewById(R.id.hr_title2);
			title3 = (TextView) findViewById(R.id.hr_title3);
			latest_cov = (ImageView) findViewById(R.id.latest_cover);
			RelativeLayout rrr1 = (RelativeLayout) findViewById(R.id.rrr1);
			RelativeLayout.LayoutParams rrr1_params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			rrr1_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			rrr1_params.addRule(RelativeLayout.RIGHT_OF, 1005);
			// The margins come from static values in main, with 100 taken off the bottom one.
			rrr1_params.setMargins(0, main.storeTopMargin, 0, main.storeBottomMargin - 100);
			rrr1.setLayoutParams(rrr1_params);
			rrr1.setPadding(20, 20, 20, 20);
			
			RelativeLayout rrr2 = (RelativeLayout) findViewById(R.id.rrr2);
			rrr2.getLayoutParams().width = main.storeLayoutWidth;
			
			// getBitmap with location 2 looks up store cover thumbnails under this folder.
			path = SylenexApplication.installationPath + "/"+ SylenexApplication.pub_id + "/store/covers/";
			data = new Vector<LaunchStoreActivityFromLogin.ThumbHolder>();
			searchRecords();
			// Both steps must stay before setText: it reads data.size() and
			// th_subscription, which is null when the store has no subscription row.
			th_subscription = getSubsriptionDetails();
			Log.i("data size=" + data.size(), "777");
			// Both arrays are read by index: setText uses entries 0 to 4 and 6 to 8, setVisibility
			// 0 to 8, so each needs at least nine entries.
			textSettings = getResources().getStringArray(R.array.store_labels);
			visibilitySetting = getResources().getStringArray(R.array.store_visibility);
			setText(textSettings);
			setVisibility(visibilitySetting);
			setTextSize();
			// In bookshelf mode Back shows the library image and the sync button is made visible.
			if (viewType.equals("bookshelf")) {
				Back.setBackgroundResource(R.drawable.library);
				sync.setVisibility(View.VISIBLE);
			}
			Bitmap latest_bitmap = null;
			// searchLatestRecord also appends the latest row to data, which the gallery adapter is
			// given below, so that issue shows at the end of the gallery too. With no issue in
			// either table it gives null, and no latest issue is shown.
			if (viewType.equals("bookshelf") && (th_latestIssue = searchLatestRecord()) != null) {
				Log.i("th_latestIssue=" + th_latestIssue.mEditionId, "777");
				checklatestIssueOwned(th_latestIssue);
				Log.i("latestIssueOwned=" + latestIssueOwned, "777");
				// Owned issues take their cover from the user's covers folder (location 1) and
				// offer Download or Read by the IsDownloaded flag. Store-only issues use the store
				// thumbnail and show the price. If latestIssueOwned stays 0, the button keeps
				// label 6 from setText.
				if (latestIssueOwned == 1) {
					latest_bitmap = getBitmap(th_latestIssue.mCoverImagePath, 1, false);
					if (checkIssueDownloaded(th_latestIssue.mIssueFolderPath) == 0)latestBuy.setText("Download");
					else latestBuy.setText("Read");
				} else if (latestIssueOwned == 2) {
					latest_bitmap = getBitmap(th_latestIssue.mCoverImagePath, 2, false);
					latestBuy.setText("$" + th_latestIssue.mPrice);
				}

				if (latest_bitmap != null)latest_cov.setImageBitmap(latest_bitmap);
				currentIssueTitle = th_latestIssue.mIssueTitle;
			} else if (!viewType.equals("bookshelf") && data.size() > 0) {
				// Outside the bookshelf, the first row is shown, which is the newest by IssueDate.
				// An empty store list shows none; setText has put its message up.
				ThumbHolder rd = data.get(0);
				latest_bitmap = getBitmap(rd.mCoverImagePath, 2, false);
				if (latest_bitmap != null)
					latest_cov.setImageBitmap(latest_bitmap);
				latestBuy.setText("$" + rd.mPrice);
			}	

			myGallery = (Gallery) findViewById(R.id.store_gal);
			myGallery.setSpacing(50);
			myGallery.setBackgroundResource(R.drawable.hr_book_shelf);
			myGallery.setAdapter(new StoreImageAdapter(this, path, data));
			// Phones start the gallery at position 0; larger screens start at position 1.
			if (dialonal < 7)
				myGallery.setSelection(0);
			else
				myGallery.setSelection(1);
			
			// pos is used directly as an index into data, so the adapter must list data in the
			// same order.
			myGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int pos, long id) {
					Log.i("pos=" + pos, "777");
					ThumbHolder rd = null;
					rd = data.get(pos);
					Log.i("rd.title=" + rd.mIssueTitle, "777");
					Log.i("rd.title next=" + rd.mIssueTitle, "777");
					// In bookshelf mode a tap opens a single-issue ("N") purchase dialog for the
					// tapped row.
					if (viewType.equals("bookshelf")) { 
						if(purchase_Issue.editionId !=null) purchase_Issue.editionId = rd.mEditionId;
						showPurchaseDialogForGooglePlay(rd.mIssueTitle, rd.mPrice, "N", rd.mProductId);
					} else {
						CommonFunctions.showLoginForm(act);
					}
				}

			});

			Back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (viewType.equals("bookshelf"))
						CommonFunctions.closeStore(act);
					else
						CommonFunctions.closeStoreAndGoBack(act);
				}

			});

			// Store data is deleted and LaunchStoreActivity is started again in bookshelf mode.
			// This activity is finished, so back does not return to the old list.
			sync.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					CommonFunctions.deleteStoreData();
					Intent i = new Intent(act, LaunchStoreActivity.class);
					i.putExtra("viewType", "bookshelf");
					act.startActivity(i);
					act.finish();
				}
			});

			SignIn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CommonFunctions.closeStoreAndGoBack(act);
				}

			});

			// A subscription passes "Y", which makes the dialog use the "subs" item type.
			subscribe.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (viewType.equals("bookshelf")) {
						if (th_subscription == null) return; // no subscription on offer
						if(purchase_Issue.editionId !=null)purchase_Issue.editionId = th_subscription.mEditionId;
						showPurchaseDialogForGooglePlay(th_subscription.mIssueTitle, th_subscription.mPrice, "Y",th_subscription.mProductId);
					} else {
						CommonFunctions.showLoginForm(act);
					}
				}
			});

			// The button's own label carries the state for owned issues: the "Download" and "Read"
			// texts set in onCreate are matched here, so changing either label means changing both
			// places.
			latestBuy.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (viewType.equals("bookshelf")) {
						if (latestIssueOwned == 1) {
							if (latestBuy.getText().equals("Download")) showDownloadAlert(th_latestIssue.mIssueTitle);
							else if (latestBuy.getText().equals("Read")) readLatestIssue(th_latestIssue.mIssueFolderPath);
						}
						else if (th_latestIssue != null) {
							if(purchase_Issue.editionId !=null)purchase_Issue.editionId = th_latestIssue.mEditionId;
							showPurchaseDialogForGooglePlay(th_latestIssue.mIssueTitle, th_latestIssue.mPrice, "N",th_latestIssue.mProductId);
						}
					} else {
						CommonFunctions.showLoginForm(act);
					}
				}

			});

			// Purchase objects are only made for devid 2, and onActivityResult checks the same
			// value before using purchase_Issue.
			if (SylenexApplication.devid == 2) {
				purchase_Issue = new PurchaseIssue(this, this.getBaseContext()); //creating object of Purchase Issue Class
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same routing as the Back button.
	 */
	@Override
	public void onBackPressed() {
		if (viewType.equals("bookshelf"))CommonFunctions.closeStore(act);
		else CommonFunctions.closeStoreAndGoBack(act);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The handler is disposed and then nulled, so a later onDestroy finds nothing to dispose
		// again.
		if (purchase_Issue != null) {
			if (purchase_Issue.mPurchaseHandler != null) {
				purchase_Issue.mPurchaseHandler.dispose();
				purchase_Issue.mPurchaseHandler = null;
			}
		}
		// The static RegisterPurchase dialog is dismissed so it is not left showing over a
		// destroyed activity.
		if(RegisterPurchase.dialog!=null) {
			RegisterPurchase.dialog.dismiss();
		}
	}

	@Override
	protected void onResume() {	
		super.onResume();
		// myCurrentActivity points at this screen only while it is in the foreground; onPause
		// clears it.
		SylenexApplication.myCurrentActivity = this;
	}

	@Override
	protected void onPause() {
		super.onPause();
		SylenexApplication.myCurrentActivity = null;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Yes does not start a download here: it sets SylenexApplication.downloadLatestCover and
	 * closes the store, leaving the download to code that checks that flag.
	 */
	private void showDownloadAlert(String issueTitle) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Do you want to download " + issueTitle + " Issue?")
		.setCancelable(false)
		.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int id) {
				dialog.cancel();
				SylenexApplication.downloadLatestCover = true;
				CommonFunctions.closeStore(act);				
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
	}

	/**
	 * Returns IsDownloaded from the last matching IssueInfo row, and 0 when no row matches or the
	 * query throws.
	 */
	private int checkIssueDownloaded(String folderPath) {
		int downloaded = 0;
		try {
			SQLiteDatabase db = SylenexApplication.openDatabase();
			String rawSearchQuery = "select IsDownloaded from IssueInfo where IssueFolderPath=?";
			Cursor cr = db.rawQuery(rawSearchQuery, new String[] { String.valueOf(folderPath) });
			// Before Honeycomb the cursor is also handed to the activity to manage; it is still
			// closed explicitly below.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
				startManagingCursor(cr);
			while (cr.moveToNext()) {
				downloaded = cr.getInt(0);
			}
			cr.close();
			SylenexApplication.closeDatabase(db);
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
		return downloaded;
	}

	/**
	 * The old installation path and the publisher path are both given to checkPdfFolder, whose
	 * result becomes the file URI for ViewerActivity. The store then finishes, so it is not on the
	 * back stack behind the reader.
	 */
	private void readLatestIssue(String folderPath) {
		String old_path = SylenexApplication.old_installationPath + "/" + "Pages" + "/" + folderPath;
		String new_path = SylenexApplication.installationPath + "/"+ SylenexApplication.pub_id +  "/" + "Pages" + "/" + folderPath;
		String fileName = commonFunctions.checkPdfFolder(old_path, new_path);
		Log.i("fileName=" + fileName, "test11");
		Uri uri = Uri.parse("file://" + fileName);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.setClass(act, ViewerActivity.class);
		intent.putExtra("folderName", folderPath);
		act.startActivity(intent);
		act.finish();
	}

	/**
	 * Clears data first, so a repeat call replaces the rows instead of adding to them. 'Sample'
	 * rows, used for the subscription, and 'Empty' titles are left out; EditionId is not selected.
	 */
	public void searchRecords() {
		try {
			SQLiteDatabase db = SylenexApplication.openDatabase();
			String rawSearchQuery = "SELECT IssueFolderPath, IssueTitle, Price, CoverImagePath,productid FROM StoreForCovers  where IssueFolderPath !='Sample' and IssueTitle != 'Empty' order by IssueDate desc";
			Cursor cr = db.rawQuery(rawSearchQuery, null);
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
				startManagingCursor(cr);
			data.removeAllElements();
			while (cr.moveToNext()) {
				ThumbHolder sh = new ThumbHolder();
				sh.mIssueFolderPath = cr.getString(0);
				sh.mIssueTitle = cr.getString(1);
				sh.mPrice = cr.getString(2);
				sh.mCoverImagePath = cr.getString(3);
				sh.mProductId = cr.getString(4);
				data.add(sh);
			}
			cr.close();
			SylenexApplication.closeDatabase(db);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unions the user's issues (IssueInfo joined with UserIssue) with the store rows. The ORDER BY
	 * and LIMIT 1 apply to the whole union, so at most one row, the newest by IssueDate, is read.
	 * That row is also appended to data. The result is null with no rows or on an exception.
	 */
	public ThumbHolder searchLatestRecord() {
		ThumbHolder sh = null;
		try {
			SQLiteDatabase db = SylenexApplication.openDatabase();
			String getLatestIssue = "select distinct IssueFolderPath,IssueTitle,Price,CoverImagePath, IssueInfo.EditionId, productid,IssueDate from IssueInfo inner join UserIssue where IssueInfo.Editionid==UserIssue.EditionId union select distinct IssueFolderPath,IssueTitle,Price,CoverImagePath, StoreForCovers.EditionId, productid,IssueDate from StoreForCovers order by Issuedate desc limit 1";
			Cursor cr = db.rawQuery(getLatestIssue, null);
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)startManagingCursor(cr);

			while (cr.moveToNext()) {
				sh = new ThumbHolder();
				sh.mIssueFolderPath = cr.getString(0);
				sh.mIssueTitle = cr.getString(1);
				sh.mPrice = cr.getString(2);
				sh.mCoverImagePath = cr.getString(3);
				sh.mEditionId = cr.getString(4);
				sh.mProductId = cr.getString(5);
				data.add(sh);
			}
			cr.close();
			SylenexApplication.closeDatabase(db);
		} catch (Exception e) {
			sh = null;
			e.printStackTrace();
		}
		return sh;
	}

	/**
	 * Sets latestIssueOwned to 1 if UserIssue holds the edition id, otherwise to 2 if
	 * StoreForCovers does. It never sets 0 itself, so it depends on onCreate zeroing the field
	 * first.
	 */
	public void checklatestIssueOwned(ThumbHolder th) {
		try {
			SQLiteDatabase db = SylenexApplication.openDatabase();
			String getLatestIssue = "select * from UserIssue where EditionId=?";
			Cursor cr = db.rawQuery(getLatestIssue, new String[] { String.valueOf(th.mEditionId) });
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)startManagingCursor(cr);
			if (cr.getCount() > 0) latestIssueOwned = 1;
			cr.close();
			if (latestIssueOwned == 0) {
				getLatestIssue = "select * from StoreForCovers where EditionId=?";
				
				Cursor cr1 = db.rawQuery(getLatestIssue, new String[] { String.valueOf(th.mEditionId) });
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) startManagingCursor(cr1);
				if (cr1.getCount() > 0) latestIssueOwned = 2;
			}
			SylenexApplication.closeDatabase(db);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The subscription offer is the StoreForCovers row whose IssueFolderPath is 'Sample'. With
	 * several such rows the last one read wins; the result is null with none or on an error.
	 */
	private ThumbHolder getSubsriptionDetails() {
		ThumbHolder sh = null;
		try {
			SQLiteDatabase db = SylenexApplication.openDatabase();
			String rawSearchQuery = "select IssueFolderPath, IssueTitle, Price, CoverImagePath,EditionId,productid FROM StoreForCovers  where IssueFolderPath =='Sample'";
			Cursor cr = db.rawQuery(rawSearchQuery, null);
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)startManagingCursor(cr);

			while (cr.moveToNext()) {
				sh = new ThumbHolder();
				sh.mIssueFolderPath = cr.getString(0);
				sh.mIssueTitle = cr.getString(1);
				sh.mPrice = cr.getString(2);
				sh.mCoverImagePath = cr.getString(3);
				sh.mEditionId = cr.getString(4);
				sh.mProductId=cr.getString(5);
			}
			SylenexApplication.closeDatabase(db);
		} catch (Exception e) {
			e.printStackTrace();
			sh = null;
		}
		return sh;
	}

	/**
	 * Location 2 reads from the store covers folder and location 1 from the user's covers folder,
	 * both as "Thumb_" + name + ".jpg". For example, name "abc" at location 2 gives path +
	 * "Thumb_abc.jpg". An empty name uses the thumb_blank drawable, and a missing file leaves
	 * null. Any decoded image goes through createBookCover at coverWidth+50 by coverHeight+50.
	 */
	private Bitmap getBitmap(String coverImagePath, int location,boolean clipShadow) {
		Bitmap localBitmap = null,tempBitmap=null;
		String filePath = "";
		if (!coverImagePath.equals("")) {
			if (location == 2) {
				filePath = path + "Thumb_" + coverImagePath + ".jpg";
			} else if (location == 1) {
					filePath = SylenexApplication.installationPath +"/"+SylenexApplication.pub_id  +"/covers/" +"Thumb_" + coverImagePath + ".jpg";
			}

			File file = new File(filePath);
			if (file.exists()) {
				InputStream stream = null;
				try {
					stream = new FileInputStream(file);
					localBitmap = BitmapFactory.decodeStream(stream,null, null);
				} catch (FileNotFoundException e) {
				} finally {
					IOUtilities.closeStream(stream);
				}
			}
		} else {
			localBitmap = BitmapFactory.decodeResource(act.getResources(),R.drawable.thumb_blank);
		}

		if (localBitmap != null)
			tempBitmap = ImageUtilities.createBookCover(localBitmap, main.coverWidth+50,main.coverHeight+50, clipShadow);
		
		return tempBitmap;
	}

	/**
	 * Only 120 dpi gets size 15; every other density, listed or not, gets 20. TextView.setTextSize
	 * takes scaled pixels, and the main title gets 2 more on screens with a diagonal of 7 or more.
	 */
	private void setTextSize() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int size;
		switch (dm.densityDpi) {
		case 120:
			size = 15;
			break;
		case 160:
			size = 20;
			break;
		case 213:
			size = 20;
			break;
		case 240:
			size = 20;
			break;
		case 320:
			size = 20;
			break;
		case 480:
			size = 20;
			break;
		default:
			size = 20;
		}

		SignIn.setTextSize(size);
		latestBuy.setTextSize(size);
		subscribe.setTextSize(size);
		if (dialonal < 7)
			mainTitle.setTextSize(size);
		else
			mainTitle.setTextSize(size + 2);
		title0.setTextSize(size);
		title1.setTextSize(size);
		title2.setTextSize(size);
		title3.setTextSize(size);
	}

	/**
	 * Label index 5 is not used. On phone-size screens the main title is replaced by a fixed
	 * string, and an empty store list replaces title3 with the all-purchased message.
	 */
	private void setText(String[] textSettings) {
		mainTitle.setText(textSettings[0]);
		if (dialonal < 7)
			mainTitle.setText("NORTHWIND STORE");
		title0.setText(textSettings[1]);
		title1.setText(textSettings[2]);
		if (viewType.equals("bookshelf")) 
			title1.setText(textSettings[2]);
		title2.setText(textSettings[3]);
		title3.setText(textSettings[4]);
		if (data.size() == 0) {
			title3.setText("ALL ISSUES PURCHASED");
		}
		latestBuy.setText(textSettings[6]);
		// The subscription price is appended straight after label 7, e.g. label "Subscribe $" and
		// price "9.99" give "Subscribe $9.99". With no subscription row the label stays as laid out.
		if (th_subscription != null)
			subscribe.setText(textSettings[7] + th_subscription.mPrice);
		SignIn.setText(textSettings[8]);
	}

	/**
	 * Each entry is parsed as an int and passed straight to setVisibility, so the array must hold
	 * View's numeric constants: 0 visible, 4 invisible, 8 gone. A non-numeric entry throws into
	 * onCreate's catch.
	 */
	private void setVisibility(String[] visibilitySetting) {
		mainTitle.setVisibility(Integer.parseInt(visibilitySetting[0]));
		title0.setVisibility(Integer.parseInt(visibilitySetting[1]));
		title1.setVisibility(Integer.parseInt(visibilitySetting[2]));
		title2.setVisibility(Integer.parseInt(visibilitySetting[3]));
		title3.setVisibility(Integer.parseInt(visibilitySetting[4]));
		Back.setVisibility(Integer.parseInt(visibilitySetting[5]));
		latestBuy.setVisibility(Integer.parseInt(visibilitySetting[6]));
		subscribe.setVisibility(Integer.parseInt(visibilitySetting[7]));
		SignIn.setVisibility(Integer.parseInt(visibilitySetting[8]));
		if (viewType.equals("bookshelf")) {
			// INVISIBLE, so these views keep their layout space.
			title2.setVisibility(View.INVISIBLE);
			SignIn.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Results reach the purchase handler only when devid is 2, and are passed to super when the
	 * handler does not consume them. For other devid values, super is not called at all.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (SylenexApplication.devid == 2) {
			Log.d("test", "onActivityResult(" + requestCode + "," + resultCode+ "," + data);

			if (!purchase_Issue.mPurchaseHandler.	handleActivityResult(requestCode, resultCode, data)) {
				super.onActivityResult(requestCode, resultCode, data);
			} else {
				Log.d("test", "onActivityResult handled by IABUtil.");
			}
		}
	}

	/**
	 * One cover row filled from query columns. Only searchLatestRecord and getSubsriptionDetails
	 * set mEditionId. As an inner class, each instance is tied to an activity instance.
	 */
	public class ThumbHolder {
		public String mIssueFolderPath;
		public String mIssueTitle;
		public String mPrice;
		public String mCoverImagePath;
		public String mEditionId;	
		public String mProductId;		
	}
	
	/**
	 * Builds ISSUE_SKU, the primary user CID and today's date as colon-separated year, month and
	 * day, joined by underscores. For example SKU "abc" and CID "42" give "abc_42_" followed by
	 * the date. It then encrypts that string with CommonFunctions.Encrypt and logs each stage.
	 */
	public static String getPayload() {
		String finalpayload = "";
		Date date;
		DateFormat dateFormat;
		try {
			dateFormat = new SimpleDateFormat("yyyy:MM:dd");
			date = new Date();
			String s = dateFormat.format(date);
			Log.i("date = "+s,"test786");
			
			String test = PurchaseIssue.ISSUE_SKU + "_"+ CommonFunctions.getPrimaryUserCID() + "_"+ s;
			Log.i("test payload = "+test,"test786");
			String test2 = CommonFunctions.Encrypt(test,CommonFunctions.SecretKey);
			Log.i("test payload enc = "+test2,"test786");
			Log.i("finalpayload=" + finalpayload, "test786");
		} catch (Exception e) {
			e.printStackTrace();
			return finalpayload = "";
		}
		return finalpayload;
	}
	
	/**
	 * Before the dialog shows, this sets static purchase state: PurchaseIssue.productId and
	 * ISSUE_SKU to the product id, PurchaseHandler.ITEM_TYPE_INAPP and productType. The Buy button
	 * then starts the purchase through the static PurchaseIssue.mPurchaseIssue.
	 */
	public static void showPurchaseDialogForGooglePlay(String coverTitle,	String price, String mSubscription, String mProductId) {
		ContextThemeWrapper ctw = new ContextThemeWrapper(act, R.style.AlertDialogCustom);
		AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
		String mess;
		PurchaseIssue.productId = mProductId;
		getPayload();
		PurchaseIssue.ISSUE_SKU = mProductId;
		// "Y" gives the subscription wording with item type "subs" and productType 1; any other
		// value gives the single-issue wording with "inapp" and 2.
		if (mSubscription.equals("Y")) {
			mess = "Confirm Your In App\nPurchase\n\nDo you want to buy \n"+ coverTitle + " for $" + price
					+ "?\n";
			PurchaseHandler.ITEM_TYPE_INAPP = "subs";
			productType = 1;
		} else {
			mess = "Confirm Your In App\nPurchase\n\nDo you want to buy one\n"+ coverTitle + " Issue for $" + price
					+ "?\n";
			PurchaseHandler.ITEM_TYPE_INAPP = "inapp";
			productType = 2;
		}
		builder.setMessage(mess)
				.setCancelable(false)
				.setPositiveButton("Buy",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								// A NullPointerException here, for example when mPurchaseIssue was
								// never set, is printed, and the tap does nothing more.
								try {
									dialog.cancel();
									PurchaseIssue.mPurchaseIssue.getDetails();
								} catch (NullPointerException ne) {ne.printStackTrace();}
							}
						})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.show(); // Create and show the AlertDialog
		// The message view is looked up after show, since the dialog's views exist only then; its
		// text is then centered.
		TextView messageText = (TextView) alert.findViewById(android.R.id.message);
		messageText.setGravity(Gravity.CENTER);

	}

	
}
