package org.sylenex.com.library.store;

import android.app.Activity;
import android.content.Context;

import org.sylenex.com.library.store.util.PurchaseHandler;

public class PurchaseIssue {
	public static Activity act;
	public static PurchaseIssue mPurchaseIssue;
	public static String editionId, productId, ISSUE_SKU;
	public PurchaseHandler mPurchaseHandler;

	public PurchaseIssue(Activity a, Context c) {
	}

	public void getDetails() {
	}

	public static void syncCovers(String s) {
	}
}
