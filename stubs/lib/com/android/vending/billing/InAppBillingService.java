/*
 * Stand-in for Google Play's in-app billing service. Every purchase it is asked for ends unpaid,
 * as when the buyer cancels; only a test's own call to setPaid makes it pay.
 */
package com.android.vending.billing;

import android.content.Intent;

import org.json.JSONObject;

public class InAppBillingService {
	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	public static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

	private static boolean paid;
	private static int orders;

	// for tests only: the buyer pays from now on
	public static void setPaid(boolean pays) {
		paid = pays;
	}

	// the result the purchase screen returns for sku: unpaid, or the purchase made
	public static synchronized Intent buy(String packageName, String sku, String type, String payload) {
		Intent result = new Intent();
		if (!paid) {
			result.putExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_USER_CANCELED);
			return result;
		}
		JSONObject purchase = new JSONObject();
		try {
			purchase.put("orderId", "GPA.STANDIN-" + (++orders) + "-" + System.nanoTime());
			purchase.put("packageName", packageName);
			purchase.put("productId", sku);
			purchase.put("purchaseTime", System.currentTimeMillis());
			purchase.put("purchaseState", 0);
			purchase.put("developerPayload", payload);
			purchase.put("purchaseToken", Long.toHexString(Double.doubleToLongBits(Math.random())));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		result.putExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
		result.putExtra(INAPP_PURCHASE_DATA, purchase.toString());
		result.putExtra(INAPP_DATA_SIGNATURE, "");
		return result;
	}
}
