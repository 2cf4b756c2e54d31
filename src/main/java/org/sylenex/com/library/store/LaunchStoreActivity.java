/*
 * Shows the login-success layout with an orientation-based background, then at once starts a
 * DownloadStoreData task targeting installationPath/pub_id/store. It passes on the viewType extra
 * it was launched with.
 */
package org.sylenex.com.library.store;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import org.sylenex.com.library.CommonFunctions;
import org.sylenex.com.library.SylenexApplication;
import org.sylenex.com.library.R;

public class LaunchStoreActivity extends Activity{
	

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		System.gc();
		setContentView(R.layout.sucessful_login);
		LinearLayout ll = (LinearLayout)findViewById(R.id.Login_sucess);
		int orientation=getResources().getConfiguration().orientation;
		CommonFunctions.setBackground(ll,orientation);
		
		String PATH = SylenexApplication.installationPath+"/"+SylenexApplication.pub_id+"/store";
		// getExtras() is null when the intent has no extras, so launchers must supply viewType.
		String viewType = (String)getIntent().getExtras().getString("viewType");
		DownloadStoreData dcp = new DownloadStoreData(this, PATH,viewType);
		dcp.execute();
	}

	@Override
	protected void onStop(){
	    super.onStop();
	    // Dismisses the task's static dialog when this screen stops. A later progress update shows
	    // it again.
	    if(DownloadStoreData.mProgressDialog != null)
		{
			DownloadStoreData.mProgressDialog.dismiss();
		}
	}
}
