package org.sylenex.com.library.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import org.sylenex.com.library.CommonFunctions;
import org.sylenex.com.library.SylenexApplication;
import org.sylenex.com.library.activity.SylenexGridActivity;

/**
 * The menu's Sync, and the sync after a purchase: asks the server for deliveries newer than the
 * last one, the way a later launch does, and puts what came on the shelf.
 */
public class SyncCovers extends AsyncTask<String, Integer, String> {
	Activity act;
	DownloadCoverPages covers;
	ProgressDialog dialog;
	String message;

	// message: shown with the store and library choice once synced, "no" for none
	public SyncCovers(Activity act, String path, String message) {
		this.act = act;
		this.message = message;
		covers = new DownloadCoverPages(act, "0", path);
	}

	@Override
	protected void onPreExecute() {
		dialog = ProgressDialog.show(act, "", "Syncing library...", true);
	}

	@Override
	protected String doInBackground(String... path) {
		covers.createAndUnzipCovers("0", path[0]);
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		dialog.dismiss();
		if (covers.responseCode == 200 && covers.parsingFlag) {
			ParseIssuePlists p = new ParseIssuePlists(act);
			p.updateParseCoverPlistData(SylenexApplication.installationPath + "/" + ParseIssuePlists.COVERS_PLIST);
			p.parserConsumerList();
			if (act instanceof SylenexGridActivity)
				((SylenexGridActivity) act).setupViews();
		} else if (covers.errorFlag || covers.internetFlag) {
			new AlertDialog.Builder(act)
					.setMessage("Server not responding or internet connection lost. please try after sometime.")
					.setNeutralButton("Ok", null).show();
		}
		if (!message.equals("no"))
			CommonFunctions.showPurchaseAlert(message);
	}
}
