package org.sylenex.com.library.store.util;

import org.json.JSONException;

public class MyPurchaseClass {
	public MyPurchaseClass(String purchaseData, String signature) throws JSONException {
	}
}
