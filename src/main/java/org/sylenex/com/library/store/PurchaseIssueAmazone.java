package org.sylenex.com.library.store;

import com.amazon.inapp.purchasing.PurchasingManager;

/**
 * Purchases through the Amazon store: registers the observer that follows its answers.
 */
public class PurchaseIssueAmazone {
	public AppPurchasingObserver.PurchaseDataStorage purchaseDataStorage;

	public PurchaseIssueAmazone(StoreGridActivity act) {
		AppPurchasingObserver observer = new AppPurchasingObserver(act);
		purchaseDataStorage = observer.storage;
		PurchasingManager.registerObserver(observer);
	}
}
