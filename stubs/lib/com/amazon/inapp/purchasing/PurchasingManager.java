/*
 * Stand-in for the Amazon In-App Purchasing SDK's PurchasingManager: a billing stand-in whose
 * purchase requests always end unpaid.
 */
package com.amazon.inapp.purchasing;

public final class PurchasingManager {

	private static int requestCount;

	public static String initiateGetUserIdRequest() {
		return nextRequestId();
	}

	public static String initiatePurchaseRequest(String sku) {
		return nextRequestId();
	}

	private static synchronized String nextRequestId() {
		return "request-" + (++requestCount);
	}
}
