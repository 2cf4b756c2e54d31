/*
 * Stand-in for the Amazon In-App Purchasing SDK's BasePurchasingObserver.
 */
package com.amazon.inapp.purchasing;

import android.content.Context;

public abstract class BasePurchasingObserver {

	public BasePurchasingObserver(Context context) {
	}

	public void onPurchaseResponse(PurchaseResponse response) {
	}
}
