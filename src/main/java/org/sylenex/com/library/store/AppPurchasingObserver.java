/*
 * Keeps one record per Amazon purchase request, keyed by request id, and when the store answers it
 * writes the response status onto the matching record and then shows a dialog on the activity.
 */
package org.sylenex.com.library.store;

import android.app.Activity;
import android.app.AlertDialog;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.PurchaseResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * Follows the Amazon store's answer to each purchase request; none is ever paid here.
 */
public class AppPurchasingObserver extends BasePurchasingObserver {
	Activity act;
	PurchaseDataStorage storage = new PurchaseDataStorage();

	public static class PurchaseData {
		/**
		 * requestState keeps PENDING until a response naming this requestId arrives.
		 */
		String requestId, requestState = "PENDING";

		public String getRequestState() {
			return requestState;
		}
	}

	public static class PurchaseDataStorage {
		private Map<String, PurchaseData> requests = new HashMap<String, PurchaseData>();

		/**
		 * A second call with the same id replaces the earlier record in the map.
		 */
		public PurchaseData newPurchaseData(String requestId) {
			PurchaseData data = new PurchaseData();
			data.requestId = requestId;
			requests.put(requestId, data);
			return data;
		}
	}

	public AppPurchasingObserver(Activity act) {
		super(act);
		this.act = act;
	}

	@Override
	public void onPurchaseResponse(PurchaseResponse response) {
		PurchaseData data = storage.requests.get(response.getRequestId());
		// A response whose id was never registered changes no record, but the dialog below still
		// shows.
		if (data != null)
			data.requestState = response.getPurchaseRequestStatus().name();
		new AlertDialog.Builder(act).setMessage("Purchase not completed. You have not been charged.")
				.setNeutralButton("Ok", null).show();
	}
}
