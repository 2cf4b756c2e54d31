/*
 * Shows the in-app store as a grid of issues, builds a toolbar whose buttons depend on the
 * "viewType" intent extra, and sends a buy request to either the Google Play or the Amazon
 * purchase flow according to SylenexApplication.devid. onCreate stores screen size and orientation
 * in static fields, sets mStoreActivity, then calls setupToolBar and setupViews. Many fields are
 * static, so other classes reach the live screen through mStoreActivity, grid and adapter.
 * ShelvesScrollManager tracks fling state and shows a popup built from the two-letter title
 * prefixes of the first and last visible cells. onActivityResult hands results to the Google Play
 * purchase handler, and onDestroy disposes it.
 */
package org.sylenex.com.library.store;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazon.inapp.purchasing.PurchasingManager;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import org.sylenex.com.library.CommonFunctions;
import org.sylenex.com.library.SylenexApplication;
import org.sylenex.com.library.R;
import org.sylenex.com.library.activity.FastBitmapDrawable;
import org.sylenex.com.library.core.main;
import org.sylenex.com.library.store.util.PurchaseHandler;

public class StoreGridActivity extends Activity {

	public static GridView grid;
	static RelativeLayout ll1, ll2, ll3;
	String fileName;
	public static String viewType;

	public static int currentScreenWidth;
	public static int currentScreenHeight;
	public static int orientation;

	public static int noOfCol = 0;
	public static int noOfRows = 0;
	public static int android_version;
	public static CommonFunctions commonFunctions;
	public static StoreBooksAdapter adapter;
	public static StoreGridActivity mStoreActivity;

	public static boolean btnClicked = false; // to track button open feature
	/**
	 * Written by showPurchaseDialogForAmazone just before the purchase request is sent; being
	 * static, each new buy overwrites the values of the previous one.
	 */
	public static String isSubscription = "", productId = "";
	static PurchaseIssue purchase_Issue;
	static PurchaseIssueAmazone purchase_Issue_amazone;
	/**
	 * Set by showPurchaseDialogForGooglePlay: 1 for a subscription, 2 for a single issue.
	 */
	public static int productType;

	/**
	 * Delay in milliseconds before covers are updated when a fling ends while the finger is still
	 * down.
	 */
	private static final int DELAY_SHOW_BOOK_COVERS = 550;
	/**
	 * Milliseconds between a fling prefix change and the position popup appearing;
	 * WINDOW_DISMISS_DELAY is how long after the last fling scroll a pending show is cancelled.
	 */
	private static final int WINDOW_SHOW_DELAY = 600;
	private static final int WINDOW_DISMISS_DELAY = 600;
	private static final int MESSAGE_UPDATE_BOOK_COVERS = 1;

	/**
	 * Filled by the static block below with '0' to '9' at indexes 0 to 9 and 'a' to 'z' at 10 to
	 * 35; RandomString draws its characters from it.
	 */
	private static final char[] symbols = new char[36];

	static {
		int idx;
		for (idx = 0; idx < 10; ++idx) {
			symbols[idx] = (char) ('0' + idx);
		}
		for (idx = 10; idx < 36; ++idx) {
			symbols[idx] = (char) ('a' + idx - 10);
		}
	}

	/**
	 * Produces strings of a fixed length from symbols using java.util.Random; it reuses one
	 * buffer, but each call returns a new String built from it.
	 */
	public class RandomString {

		private final Random random = new Random();

		private final char[] buf;

		public RandomString(int length) {
			// A length of 0 or less is rejected, so every returned string has at least one
			// character.
			if (length < 1) {
				throw new IllegalArgumentException("length < 1: " + length);
			}
			buf = new char[length];
		}

		public String nextString() {
			for (int idx = 0; idx < buf.length; ++idx) {
				buf[idx] = symbols[random.nextInt(symbols.length)];
			}
			return new String(buf);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any exception in setup is only printed, so the activity can stay open with part of its
		// screen built.
		try {
			android_version = Build.VERSION.SDK_INT;

			setContentView(R.layout.bookshelf_layout);
			getWindow().setBackgroundDrawable(null);
			commonFunctions = new CommonFunctions(this);

			// Must be read before setupToolBar, which branches on viewType to choose its buttons.
			viewType = this.getIntent().getExtras().getString("viewType");
			currentScreenWidth = getWindowManager().getDefaultDisplay()
					.getWidth();
			currentScreenHeight = getWindowManager().getDefaultDisplay()
					.getHeight();

			// On SDK levels above 11 the height is raised by 48 pixels; setupViews applies the
			// same adjustment to its own height value.
			if (android_version > 11) {
				currentScreenHeight = currentScreenHeight + 48;
			}

			Log.i("Screen Width", "" + currentScreenWidth);
			Log.i("Screen Height", "" + currentScreenHeight);

			// Set before setupToolBar because the toolbar click handlers and setupViews' error
			// path use mStoreActivity.
			mStoreActivity = this;
			orientation = getResources().getConfiguration().orientation;
			Log.i("orientation=" + orientation, "test777");
			setupToolBar();
			setupViews();
			// devid 3 builds the Amazon purchase helper; 2 and every other value build the Google
			// Play one.
			if (SylenexApplication.devid == 2) // google play store
			{
				purchase_Issue = new PurchaseIssue(this, this.getBaseContext());
			} else if (SylenexApplication.devid == 3) // amazone store
			{
				purchase_Issue_amazone = new PurchaseIssueAmazone(this);
			} else {
				purchase_Issue = new PurchaseIssue(this, this.getBaseContext());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private GridView mGrid;
	private TextView mGridPositionText;
	private View mGridPosition;
	private FastBitmapDrawable mDefaultCover;

	/**
	 * Carries MESSAGE_UPDATE_BOOK_COVERS and the popup show and dismiss runnables; removing them
	 * by what or which runnable keeps at most one pending of each.
	 */
	private final Handler mScrollHandler = new ScrollHandler();
	/**
	 * Holds the previous scroll state so onScrollStateChanged can tell when a fling ends.
	 */
	private int mScrollState = GridView.OnScrollListener.SCROLL_STATE_IDLE;
	/**
	 * Chooses between an immediate and a DELAY_SHOW_BOOK_COVERS delayed cover update when a fling
	 * ends.
	 */
	private boolean mFingerUp = true;
	/**
	 * Set true when a fling ends and a cover update is queued, false when a new fling starts; read
	 * through isPendingCoversUpdate.
	 */
	private boolean mPendingCoversUpdate;
	private PopupWindow mPopup;

	int getScrollState() {
		return mScrollState;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// purchase_Issue is static and outlives this activity, so the handler is cleared after
		// disposal rather than left behind for a later instance.
		if (purchase_Issue != null && purchase_Issue.mPurchaseHandler != null) {
			purchase_Issue.mPurchaseHandler.dispose();
			purchase_Issue.mPurchaseHandler = null;
		}

		// Dismissed here so the purchase dialog does not outlive the activity it was shown over.
		if (RegisterPurchase.dialog != null)
			RegisterPurchase.dialog.dismiss();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The Amazon store asks for the user id again on every resume.
		if (SylenexApplication.devid == 3) {
			Log.i("amazone activity", "onResume: call initiateGetUserIdRequest");
			PurchasingManager.initiateGetUserIdRequest();
		}
		// Set on resume and cleared in onPause, so myCurrentActivity points here only while this
		// screen is in the foreground.
		SylenexApplication.myCurrentActivity = this;
	}

	@Override
	protected void onPause() {
		super.onPause();
		SylenexApplication.myCurrentActivity = null;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void startManagingCursor(Cursor c) {
		// From SDK 11 on, the cursor is not handed to the activity's managed-cursor mechanism, so
		// whoever opened it must close it.
		if (Build.VERSION.SDK_INT < 11) {
			super.startManagingCursor(c);
		}
	}

	boolean isPendingCoversUpdate() {
		return mPendingCoversUpdate;
	}

	FastBitmapDrawable getDefaultCover() {
		return mDefaultCover;
	}

	/**
	 * Tracks fling state for cover updates and, while flinging, shows a popup naming the title
	 * range on screen.
	 */
	private class ShelvesScrollManager implements AbsListView.OnScrollListener {
		private String mPreviousPrefix;
		private boolean mPopupWillShow;

		private final Runnable mShowPopup = new Runnable() {
			public void run() {
				showPopup();
			}
		};

		/**
		 * Cancels a popup that is still waiting to be shown and clears mPopupWillShow, so a later
		 * prefix change can schedule one again.
		 */
		private final Runnable mDismissPopup = new Runnable() {
			public void run() {
				mScrollHandler.removeCallbacks(mShowPopup);
				mPopupWillShow = false;
			}
		};

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// When a fling ends, one update message replaces any queued one; it is sent at once if
			// the finger is up, else after 550 ms.
			if (mScrollState == GridView.OnScrollListener.SCROLL_STATE_FLING
					&& scrollState != GridView.OnScrollListener.SCROLL_STATE_FLING) {
				final Handler handler = mScrollHandler;
				final Message message = handler.obtainMessage(
						MESSAGE_UPDATE_BOOK_COVERS, StoreGridActivity.this);
				handler.removeMessages(MESSAGE_UPDATE_BOOK_COVERS);
				handler.sendMessageDelayed(message, mFingerUp ? 0
						: DELAY_SHOW_BOOK_COVERS);
				mPendingCoversUpdate = true;

			} else if (scrollState == GridView.OnScrollListener.SCROLL_STATE_FLING) {
				mPendingCoversUpdate = false;
				mScrollHandler.removeMessages(MESSAGE_UPDATE_BOOK_COVERS);
			}

			if (scrollState == GridView.OnScrollListener.SCROLL_STATE_IDLE) {
				mScrollHandler.removeCallbacks(mShowPopup);
				final int count = view.getChildCount();
				for (int i = 0; i < count; i++) {
				}
			}
			// Stored last so the checks above compare the new state with the previous one.
			mScrollState = scrollState;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (mScrollState == GridView.OnScrollListener.SCROLL_STATE_FLING) {
				final int count = view.getChildCount();
				// With no visible cells there is no title range to show.
				if (count == 0) {
					return;
				}

				// Capacity 7 fits the longest label: two letters, " - ", two letters.
				final StringBuilder buffer = new StringBuilder(7);
				String prefix;

				final View firstChild = view.getChildAt(0);
				StoreBookViewHolder holder = (StoreBookViewHolder) firstChild
						.getTag();
				prefix = holder.sortTitle;
				// Takes at most two characters and uppercases the first; for example "apple" gives
				// "Ap" and "x" gives "X".
				prefix = prefix.substring(0, Math.min(prefix.length(), 2));
				if (prefix.length() == 2) {
					buffer.append(Character.toUpperCase(prefix.charAt(0)));
					buffer.append(prefix.charAt(1));
				} else {
					buffer.append(prefix.toUpperCase());
				}

				// With more than one cell, the last visible cell's prefix is appended, so first
				// "apple" and last "zebra" give "Ap - Ze".
				if (count > 1) {
					buffer.append(" - ");
					final View lastChild = view.getChildAt(count - 1);
					holder = (StoreBookViewHolder) lastChild.getTag();
					prefix = holder.sortTitle;
					prefix = prefix.substring(0, Math.min(prefix.length(), 2));
					if (prefix.length() == 2) {
						buffer.append(Character.toUpperCase(prefix.charAt(0)));
						buffer.append(prefix.charAt(1));
					} else {
						buffer.append(prefix.toUpperCase());
					}
				}

				prefix = buffer.toString();

				final Handler scrollHandler = mScrollHandler;

				// A show is scheduled only when none is pending, no popup is showing and the label
				// differs from the previous one.
				if (!mPopupWillShow && (mPopup == null || !mPopup.isShowing())) {
					if (!prefix.equals(mPreviousPrefix)) {
						mPopupWillShow = true;
						scrollHandler.removeCallbacks(mShowPopup);
						scrollHandler.postDelayed(mShowPopup,
								WINDOW_SHOW_DELAY);
					}
				}

				// The text is refreshed on every fling scroll, so an already visible popup follows
				// the scroll.
				mGridPositionText.setText(prefix);
				mPreviousPrefix = prefix;

				// Pushed back on each scroll event, so it runs 600 ms after the last one during a
				// fling.
				scrollHandler.removeCallbacks(mDismissPopup);
				scrollHandler.postDelayed(mDismissPopup, WINDOW_DISMISS_DELAY);
			}
		}
	}

	private static class ScrollHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {

		}
	}

	/**
	 * Needs viewType and mStoreActivity to be set first; the library or back button goes left, the
	 * title in the middle and the sync button right.
	 */
	public void setupToolBar() {
		RelativeLayout l1 = (RelativeLayout) findViewById(R.id.toolbar);
		l1.setBackgroundResource(R.drawable.bg);
		ll1 = (RelativeLayout) findViewById(R.id.ll1);
		ll2 = (RelativeLayout) findViewById(R.id.ll2);
		ll3 = (RelativeLayout) findViewById(R.id.ll3);

		ImageView library = new ImageView(this);
		RelativeLayout.LayoutParams libraryParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		libraryParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		libraryParam.setMargins(5, 5, 5, 5);
		library.setLayoutParams(libraryParam);
		library.setId(2033);
		library.setImageResource(R.drawable.library);
		library.setPadding(0, 0, 0, 0);

		library.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CommonFunctions.closeStore(mStoreActivity);
			}
		});

		ImageView back = new ImageView(this);
		RelativeLayout.LayoutParams backParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		backParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		backParam.setMargins(5, 5, 5, 5);
		back.setLayoutParams(backParam);
		back.setId(2033);
		back.setImageResource(R.drawable.back);
		back.setPadding(0, 0, 0, 0);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CommonFunctions.closeStoreAndGoBack(mStoreActivity);
			}
		});

		ImageView syncBtn = new ImageView(this);
		RelativeLayout.LayoutParams syncParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		syncParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		syncBtn.setLayoutParams(syncParam);
		syncBtn.setId(2034);
		syncBtn.setImageResource(R.drawable.sync);
		syncBtn.setPadding(0, 5, 20, 5);
		syncBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Sync deletes the stored store data, restarts LaunchStoreActivity in bookshelf
				// mode and finishes this screen, so the store is reloaded.
				CommonFunctions.deleteStoreData();
				Intent in = new Intent(mStoreActivity, LaunchStoreActivity.class);
				in.putExtra("viewType", "bookshelf");
				mStoreActivity.startActivity(in);
				mStoreActivity.finish();
			}

		});

		TextView IssueLabel = new TextView(this);
		IssueLabel.setTextSize(17);
		String TITTLE = this.getResources().getString(
				R.string.application_name);
		IssueLabel.setText(TITTLE + " Store");
		IssueLabel.setPadding(0, 12, 0, 5);

		IssueLabel.setTextColor(Color.BLACK);
		IssueLabel.setTypeface(null, Typeface.BOLD);
		ll2.addView(IssueLabel);

		ll3.addView(syncBtn);

		// Bookshelf mode shows the library button and sync; any other viewType shows the back
		// button and hides sync.
		if (viewType.equals("bookshelf")) {
			ll1.addView(library);
			syncBtn.setVisibility(View.VISIBLE);
		} else {
			ll1.addView(back);
			syncBtn.setVisibility(View.GONE);
		}

	}

	@Override
	public void onBackPressed() {

		// Uses the same branch as the toolbar, so the back key matches the visible button.
		if (viewType.equals("bookshelf")) {
			CommonFunctions.closeStore(mStoreActivity);
		} else {
			CommonFunctions.closeStoreAndGoBack(mStoreActivity);
		}

	}

	private class BookViewer implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, final View view,
				int position, long id) {

		}
	}

	/**
	 * Reads an integer from a string resource chosen by screen density; densities other than high,
	 * medium and low use the high value.
	 */
	private int setFontSize() {
		int fontsize = 0;
		switch (getResources().getDisplayMetrics().densityDpi) {

		case DisplayMetrics.DENSITY_HIGH:
			fontsize = Integer.parseInt(this.getResources().getString(
					R.string.allFontSize_high));
			break;

		case DisplayMetrics.DENSITY_MEDIUM:
			fontsize = Integer.parseInt(this.getResources().getString(
					R.string.allFontSize_med));
			break;
		case DisplayMetrics.DENSITY_LOW:
			fontsize = Integer.parseInt(this.getResources().getString(
					R.string.allFontSize_low));
			break;
		default:
			fontsize = Integer.parseInt(this.getResources().getString(
					R.string.allFontSize_high));
		}
		return fontsize;
	}

	private void showPopup() {
		// The popup is built once and reused, with mGridPosition as its content and no background.
		if (mPopup == null) {
			final PopupWindow p = new PopupWindow(this);
			p.setFocusable(false);
			p.setContentView(mGridPosition);
			p.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
			p.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			p.setBackgroundDrawable(null);
			mPopup = p;
		}

		// Not shown while the grid's window is not visible, for example when the activity is in
		// the background.
		if (mGrid.getWindowVisibility() == View.VISIBLE) {
			mPopup.showAtLocation(mGrid, Gravity.CENTER, 0, 0);
		}
	}

	public void setupViews() {
		try {
			final float ScreenWidth = getWindowManager().getDefaultDisplay()
					.getWidth();
			float ScreenHeight = getWindowManager().getDefaultDisplay()
					.getHeight();

			if (android_version > 11) {
				ScreenHeight = ScreenHeight + 48;
			}

			// Columns are width divided by main.divFactor, rounded; for example, a width of 800
			// with a divFactor of 160 gives 5 columns.
			noOfCol = (int) Math.round((ScreenWidth / main.divFactor));
			noOfRows = (int) Math.round((ScreenHeight / (main.coverHeight
					+ main.labelWidth + main.topPadding)));

			mGrid = (GridView) findViewById(R.id.ImageGrid);
			if (orientation == Configuration.ORIENTATION_PORTRAIT) { // --portrait
																		// mode
				mGrid.setBackgroundResource(R.drawable.defaultportrait);

				// When calculateTabletDiagonal returns below 7, one column is removed but never
				// below 1: 5 becomes 4, while 1 stays 1.
				if (commonFunctions.calculateTabletDiagonal() < 7) {
					int temp = 0;
					temp = (noOfCol - 1);
					if (temp >= 1)
						noOfCol = temp;
				}
			} else {
				mGrid.setBackgroundResource(R.drawable.defaultlandscape);// --landscape
																			// mode
				noOfCol = noOfCol;

				if (commonFunctions.calculateTabletDiagonal() < 7) {
					int temp = 0;
					temp = (noOfCol - 1);
					if (temp >= 1)
						noOfCol = temp;
				}
			}

			Log.i("Grid noOfCol " + noOfCol, "Grid noOfRows " + noOfRows);

			mGrid.setNumColumns(noOfCol);
			// Each column is one pixel wider than a cover.
			mGrid.setColumnWidth(main.coverWidth + 1);

			// Published statically so other classes can reach the grid and adapter.
			grid = mGrid;
			grid.setTextFilterEnabled(true);
			adapter = new StoreBooksAdapter(this);
			// Taken from the adapter and served to others through getDefaultCover.
			mDefaultCover = adapter.getDefaultCover();
			grid.setAdapter(adapter);
			grid.setOnItemClickListener(new BookViewer());
			registerForContextMenu(grid);
		} catch (Exception e) {
			e.printStackTrace();
			// A setup failure closes the screen; mStoreActivity is already set by onCreate at this
			// point.
			mStoreActivity.finish();
		}
	}

	/**
	 * On the click of Buy Button
	 */
	public void onView(String coverTitle, String price, String isSubscription,
			String productId) {
		// With devid 2, bookshelf mode opens the purchase dialog only when PurchaseIssue.editionId
		// is set, other view types open the login form; devid 3 uses the Amazon flow, and any
		// other devid does nothing.
		if (SylenexApplication.devid == 2) // google play version
		{
			if (viewType.equals("bookshelf")) {
				if (PurchaseIssue.editionId != null) {
					showPurchaseDialogForGooglePlay(coverTitle, price,
							isSubscription, productId);
				}
			} else {
				CommonFunctions.showLoginForm(mStoreActivity);
			}
		} else if (SylenexApplication.devid == 3) // amazone version
		{
			showPurchaseDialogForAmazone(coverTitle, price, isSubscription,
					productId);
		}

	}

	// purchase app dialog

	private void showPurchaseDialogForGooglePlay(String coverTitle,
			String price, String isSubscription, String productId) {
		ContextThemeWrapper ctw = new ContextThemeWrapper(this,
				R.style.AlertDialogCustom);
		AlertDialog.Builder builder = new AlertDialog.Builder(ctw);

		// Both values are static on PurchaseIssue, so the most recently opened dialog decides what
		// is bought.
		PurchaseIssue.productId = productId;
		String payload = getPayload();
		PurchaseIssue.ISSUE_SKU = productId;
		String mess;
		// Only an exact "Y" is a subscription ("subs", productType 1); any other value, such as
		// "y" or "", is a single issue ("inapp", productType 2).
		if (isSubscription.equals("Y")) {
			mess = "Confirm Your In App\nPurchase\n\nDo you want to buy \n"
					+ coverTitle + " for $" + price + "?\n";
			PurchaseHandler.ITEM_TYPE_INAPP = "subs";
			productType = 1;
		} else {
			mess = "Confirm Your In App\nPurchase\n\nDo you want to buy one\n"
					+ coverTitle + " Issue for $" + price + "?\n";
			PurchaseHandler.ITEM_TYPE_INAPP = "inapp";
			productType = 2;
		}
		builder.setMessage(mess)
				.setCancelable(false)
				.setPositiveButton("Buy",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								try {
									dialog.cancel();
									// A null PurchaseIssue.mPurchaseIssue is caught and printed;
									// the dialog is already closed by then.
									PurchaseIssue.mPurchaseIssue.getDetails();
								} catch (NullPointerException ne) {
									ne.printStackTrace();
								}
							}

						})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		// The message view exists only after show(), so it is centred afterwards.
		AlertDialog alert = builder.show();

		TextView messageText = (TextView) alert
				.findViewById(android.R.id.message);
		messageText.setGravity(Gravity.CENTER);

	}

	private void showPurchaseDialogForAmazone(String coverTitle, String price,
			String isSubscription, String productId) {
		StoreGridActivity.isSubscription = isSubscription;
		StoreGridActivity.productId = productId;
		// The request id returned by PurchasingManager keys a new purchase-data entry, whose state
		// is logged.
		final String requestId = PurchasingManager.initiatePurchaseRequest(productId);
		final AppPurchasingObserver.PurchaseData purchaseData = purchase_Issue_amazone.purchaseDataStorage
				.newPurchaseData(requestId);
		Log.i("storeGridActivity",
				"onBuyAccessToLevel2Click: requestId (" + requestId
						+ ") requestState ("
						+ purchaseData.getRequestState() + ")");
	}

	/**
	 * Builds "SKU_userCID_yyyy:MM:dd" from PurchaseIssue.ISSUE_SKU, the primary user CID and
	 * today's date, then encrypts it with CommonFunctions.Encrypt; an exception gives "".
	 */
	public static String getPayload() {
		String finalpayload = "";
		try {
			DateFormat dateFormat = new SimpleDateFormat("yyyy:MM:dd");
			// get current date time with Date()
			Date date = new Date();
			String s = dateFormat.format(date);
			Log.i("date = " + s, "test786");
			String test = PurchaseIssue.ISSUE_SKU + "_"
					+ CommonFunctions.getPrimaryUserCID() + "_" + s;
			Log.i("test payload = " + test, "test786");
			String test2 = CommonFunctions.Encrypt(test,
					CommonFunctions.SecretKey);
			Log.i("test payload enc = " + test2, "test786");
			Log.i("finalpayload=" + finalpayload, "test786");

		} catch (Exception e) {
			e.printStackTrace();
			finalpayload = "";
		}
		return finalpayload;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		// Only the Google Play build handles results: the purchase handler gets the first chance,
		// otherwise the activity's default handling runs.
		if (SylenexApplication.devid == 2) { // purchase app dialog
			Log.d("test", "onActivityResult(" + requestCode + "," + resultCode
					+ "," + data);
			if (!purchase_Issue.mPurchaseHandler.handleActivityResult(
					requestCode, resultCode, data)) {
				super.onActivityResult(requestCode, resultCode, data);
			} else {
				Log.d("test", "onActivityResult handled by IABUtil.");
			}
		}
	}

	/**
	 * Makes session ids from 130 bits of SecureRandom output written in base 32, at most 26
	 * characters since 32 to the 26th is 2 to the 130th.
	 */
	public final class SessionIdentifierGenerator {
		private SecureRandom random = new SecureRandom();

		public String nextSessionId() {
			return new BigInteger(130, random).toString(32);
		}
	}

}
