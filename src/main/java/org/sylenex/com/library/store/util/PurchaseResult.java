package org.sylenex.com.library.store.util;

public class PurchaseResult {
	public PurchaseResult(int response, String message) {
	}
}
