package org.sylenex.com.library.core;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import org.sylenex.com.library.SylenexApplication;
import org.sylenex.com.library.activity.SylenexGridActivity;

/**
 * The menu's Sync: asks the server for deliveries newer than the last one, the way a later
 * launch does, and puts what came on the shelf.
 */
public class SyncCovers extends AsyncTask<String, Integer, String> {
	SylenexGridActivity act;
	DownloadCoverPages covers;
	ProgressDialog dialog;

	// isSample: "yes" while a sample issue is shown instead of the user's library
	public SyncCovers(SylenexGridActivity act, String path, String isSample) {
		this.act = act;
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
			act.setupViews();
		} else if (covers.errorFlag || covers.internetFlag) {
			new AlertDialog.Builder(act)
					.setMessage("Server not responding or internet connection lost. please try after sometime.")
					.setNeutralButton("Ok", null).show();
		}
	}
}
