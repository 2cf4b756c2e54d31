package org.sylenex.com.library.store.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the billing service reports it.
 */
public class MyPurchaseClass {
	JSONObject purchase;
	String signature;

	public MyPurchaseClass(String purchaseData, String signature) throws JSONException {
		this.purchase = new JSONObject(purchaseData);
		this.signature = signature;
	}
}
