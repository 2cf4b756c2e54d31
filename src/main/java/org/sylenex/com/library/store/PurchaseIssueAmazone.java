package org.sylenex.com.library.store;

public class PurchaseIssueAmazone {
	public AppPurchasingObserver.PurchaseDataStorage purchaseDataStorage = new AppPurchasingObserver.PurchaseDataStorage();

	public PurchaseIssueAmazone(StoreGridActivity act) {
	}
}
