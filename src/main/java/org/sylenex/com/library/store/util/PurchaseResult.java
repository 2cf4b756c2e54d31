package org.sylenex.com.library.store.util;

/**
 * The outcome of a purchase: the billing response code (0 for success) and its message.
 */
public class PurchaseResult {
	int response;
	String message;

	public PurchaseResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public boolean isSuccess() {
		return response == 0;
	}

	public String getMessage() {
		return message;
	}
}
