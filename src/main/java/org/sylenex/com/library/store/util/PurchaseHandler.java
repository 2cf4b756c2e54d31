package org.sylenex.com.library.store.util;

import android.content.Intent;

public class PurchaseHandler {
	public static String ITEM_TYPE_INAPP = "inapp";

	public interface onPurchaseFinished {
		void onPurchaseCompleted(PurchaseResult result, MyPurchaseClass purchase);
	}

	public void dispose() {
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
