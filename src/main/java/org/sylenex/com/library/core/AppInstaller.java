/*
 * Opens the install screen and shows the login-success layout with an orientation-based
 * background. If InstallFlag.txt is absent under the installation path, it starts AppDownloader
 * with "1" and that path; otherwise it goes straight to validateUser and finishes itself. Any
 * exception during setup is logged through CommonFunctions.
 */
package org.sylenex.com.library.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;

import java.io.File;

import org.sylenex.com.library.CommonFunctions;
import org.sylenex.com.library.SylenexApplication;
import org.sylenex.com.library.R;

//Install app
public class AppInstaller extends Activity {
	CommonFunctions commonFunctions;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			commonFunctions = new CommonFunctions(this);
			setContentView(R.layout.sucessful_login);
			// set the background as per orientation using common function.
			LinearLayout ll = (LinearLayout) findViewById(R.id.Login_sucess);
			int orientation = this.getResources().getConfiguration().orientation;
			CommonFunctions.setBackground(ll, orientation);

			String PATH = SylenexApplication.installationPath + "/";
			File flag = new File(PATH + "InstallFlag.txt");
			// The flag file is written by AppDownloader only after a successful download and
			// extraction, so its presence skips the install.
			if (!flag.exists()) {
				Log.i("installing app", "777");
				AppDownloader apd = new AppDownloader(this, "1", PATH);
				String param1 = "1"; // newInstallationUpdate
				String param2 = PATH;

				// execute passes "1" and PATH, which doInBackground reads as parameters[0] and
				// parameters[1].
				apd.execute(param1, param2);
			} else {
				Log.i("came in else Installation flag", "777");
				Intent intent = new Intent(getApplicationContext(),
						validateUser.class);
				startActivity(intent);
				finish();
			}
		} catch (Exception e) {
			commonFunctions.CatchLog(
					"FreeSampleActivity -  error in  FreeSampleActivity ", e);
		}
	}

}
