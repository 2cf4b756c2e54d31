package org.sylenex.com.library.store;

public class AppPurchasingObserver {
	public static class PurchaseData {
		public String getRequestState() {
			return "";
		}
	}

	public static class PurchaseDataStorage {
		public PurchaseData newPurchaseData(String requestId) {
			return new PurchaseData();
		}
	}
}
