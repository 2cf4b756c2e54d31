/*
 * Stand-in for the Amazon In-App Purchasing SDK's PurchasingManager: a billing stand-in whose
 * purchase requests always end unpaid. Answers reach the registered observer on the main thread.
 */
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

public final class PurchasingManager {

	private static BasePurchasingObserver observer;
	private static int requestCount;

	public static void registerObserver(BasePurchasingObserver o) {
		observer = o;
	}

	public static String initiateGetUserIdRequest() {
		return nextRequestId();
	}

	public static String initiatePurchaseRequest(String sku) {
		final String id = nextRequestId();
		if (observer != null)
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					observer.onPurchaseResponse(new PurchaseResponse(id, PurchaseResponse.PurchaseRequestStatus.FAILED));
				}
			});
		return id;
	}

	private static synchronized String nextRequestId() {
		return "request-" + (++requestCount);
	}
}
