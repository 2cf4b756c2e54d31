package org.sylenex.com.library.store.util;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.InAppBillingService;

import org.sylenex.com.library.store.RegisterPurchase;

/**
 * Buys a product through the in-app billing service. A paid purchase is registered with the
 * server (RegisterPurchase), which tells the listener; an unpaid one goes to the listener at once.
 */
public class PurchaseHandler {
	public static String ITEM_TYPE_INAPP = "inapp";

	public interface onPurchaseFinished {
		void onPurchaseCompleted(PurchaseResult result, MyPurchaseClass purchase);
	}

	Activity act;
	int requestCode = -1;
	onPurchaseFinished listener;

	public PurchaseHandler(Activity act) {
		this.act = act;
	}

	public void launchPurchaseFlow(String sku, String itemType, int requestCode,
			onPurchaseFinished listener, String payload) {
		this.requestCode = requestCode;
		this.listener = listener;
		Intent data = InAppBillingService.buy(act.getPackageName(), sku, itemType, payload);
		boolean paid = data.getIntExtra(InAppBillingService.RESPONSE_CODE, -1) == InAppBillingService.BILLING_RESPONSE_RESULT_OK;
		handleActivityResult(requestCode, paid ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
	}

	// the result of the purchase screen; false when it is not this handler's
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != this.requestCode || listener == null)
			return false;
		this.requestCode = -1;
		String purchase = data == null ? null : data.getStringExtra(InAppBillingService.INAPP_PURCHASE_DATA);
		if (resultCode == Activity.RESULT_OK && purchase != null) {
			new RegisterPurchase(act, listener).execute(purchase,
					data.getStringExtra(InAppBillingService.INAPP_DATA_SIGNATURE));
		} else {
			listener.onPurchaseCompleted(new PurchaseResult(InAppBillingService.BILLING_RESPONSE_RESULT_USER_CANCELED,
					"Purchase not completed. You have not been charged."), null);
		}
		return true;
	}

	public void dispose() {
		listener = null;
	}
}
