/*
 * Sets an orientation-based background, reads the "newInstallation" extra, clears the sample flag
 * and updates the sample record, then starts DownloadCoverPages with that extra and the
 * installation path. onStop dismisses the download's static progress dialog and alert if they
 * exist.
 */
package org.sylenex.com.library.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;

import org.sylenex.com.library.CommonFunctions;
import org.sylenex.com.library.SylenexApplication;
import org.sylenex.com.library.R;

// Shown after a successful login; starts downloading the cover pages.
public class sucessfulLoginPage extends Activity {

	CommonFunctions commonFunctions;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		System.gc();
		try {
			commonFunctions = new CommonFunctions(this);
			setContentView(R.layout.sucessful_login);
			LinearLayout ll = (LinearLayout) findViewById(R.id.Login_sucess);
			int Orientation = this.getResources().getConfiguration().orientation;
			CommonFunctions.setBackground(ll, Orientation);
			String newInstallation;
			String PATH = SylenexApplication.installationPath + "/";
			Log.i("File Path==" + PATH, "path");

			Intent i = getIntent();
			Bundle b = i.getExtras();
			// If the activity was started without extras, b is null, this throws, and the download
			// never starts; the error is only logged.
			newInstallation = b.getString("newInstallation");
			SylenexApplication.isSample = false;
			if (CommonFunctions.isSampleIssue()) {
				CommonFunctions.updateIsSampleRecord();
			}
			Log.i("installation=" + PATH, "test11");
			DownloadCoverPages dcp = new DownloadCoverPages(this,
					newInstallation, PATH);
			dcp.execute(newInstallation, PATH);

		}

		catch (Exception e) {

			commonFunctions.CatchLog(
					"sucessfulLoginPage -  error in  sucessfulLoginPage ", e);
		}
	}

	@Override
	protected void onStop() {
		// dismiss the dialogs left open by the cover download

		super.onStop();
		// The dialogs are static fields of DownloadCoverPages and may not have been created yet,
		// hence the null checks.
		if (null != DownloadCoverPages.mProgressDialog)
			DownloadCoverPages.mProgressDialog.dismiss();
		if (DownloadCoverPages.alert != null)
			DownloadCoverPages.alert.dismiss();

	}

}
