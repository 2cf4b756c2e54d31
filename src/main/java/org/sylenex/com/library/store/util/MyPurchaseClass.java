package org.sylenex.com.library.store.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the billing service reports it.
 */
public class MyPurchaseClass {
	String orderId, sku, purchaseData, signature;

	public MyPurchaseClass(String purchaseData, String signature) throws JSONException {
		JSONObject o = new JSONObject(purchaseData);
		this.orderId = o.optString("orderId");
		this.sku = o.optString("productId");
		this.purchaseData = purchaseData;
		this.signature = signature;
	}
}
