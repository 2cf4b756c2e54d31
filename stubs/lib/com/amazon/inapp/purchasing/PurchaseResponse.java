/*
 * Stand-in for the Amazon In-App Purchasing SDK's PurchaseResponse.
 */
package com.amazon.inapp.purchasing;

public class PurchaseResponse {
	/**
	 * Only FAILED here; the SDK also has SUCCESSFUL, INVALID_SKU and ALREADY_ENTITLED.
	 */
	public enum PurchaseRequestStatus {
		FAILED
	}

	private final String requestId;
	private final PurchaseRequestStatus status;

	PurchaseResponse(String requestId, PurchaseRequestStatus status) {
		this.requestId = requestId;
		this.status = status;
	}

	public String getRequestId() {
		return requestId;
	}

	public PurchaseRequestStatus getPurchaseRequestStatus() {
		return status;
	}
}
