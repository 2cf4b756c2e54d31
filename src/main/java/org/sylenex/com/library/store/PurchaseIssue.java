package org.sylenex.com.library.store;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import org.sylenex.com.library.SylenexApplication;
import org.sylenex.com.library.core.SyncCovers;
import org.sylenex.com.library.store.util.MyPurchaseClass;
import org.sylenex.com.library.store.util.PurchaseHandler;
import org.sylenex.com.library.store.util.PurchaseResult;

/**
 * Buys the product the store chose (ISSUE_SKU) through PurchaseHandler; a purchase the server
 * delivered is synced onto the shelf.
 */
public class PurchaseIssue {
	static final int PURCHASE_REQUEST = 10001;

	public static Activity act;
	public static PurchaseIssue mPurchaseIssue;
	public static String editionId, productId, ISSUE_SKU;
	public PurchaseHandler mPurchaseHandler;

	public PurchaseIssue(Activity a, Context c) {
		act = a;
		mPurchaseIssue = this;
		editionId = "";
		mPurchaseHandler = new PurchaseHandler(a);
	}

	public void getDetails() {
		mPurchaseHandler.launchPurchaseFlow(ISSUE_SKU, PurchaseHandler.ITEM_TYPE_INAPP, PURCHASE_REQUEST,
				new PurchaseHandler.onPurchaseFinished() {
					public void onPurchaseCompleted(PurchaseResult result, MyPurchaseClass purchase) {
						if (result.isSuccess())
							syncCovers("Purchase Successful");
						else
							new AlertDialog.Builder(act).setMessage(result.getMessage()).setNeutralButton("Ok", null).show();
					}
				}, StoreGridActivity.getPayload());
	}

	// brings the purchased issues onto the shelf, then offers the store or the library
	public static void syncCovers(String message) {
		String path = SylenexApplication.installationPath + "/";
		new SyncCovers(act, path, message).execute(path);
	}
}
