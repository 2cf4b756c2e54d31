/*
 * Tests the login screen's side paths: the sample reader, the free magazine account, tester mode
 * with local and remote server settings, the notification switch, and analytics. Tests press
 * buttons on validateUser. They then check the outcome in the app's database through
 * AppHost.count, in static fields of SylenexApplication, and in the stub ContentServer's data. The
 * tester-mode tests set the static isTestingFramework to "yes" and restore "no" in finally, so the
 * flag does not stay set for later tests in the same JVM.
 */
package org.sylenex.com.library.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.melrodex.ui.viewer.ViewerActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.sylenex.com.library.AppHost;
import org.sylenex.com.library.R;
import org.sylenex.com.library.SylenexApplication;
import org.sylenex.com.library.activity.SylenexGridActivity;

import stubserver.ContentServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class ExtrasTest {

	@Test
	public void theSampleIsShownMarkedUntilARealLogin() throws Exception {
		AppHost host = AppHost.launchApp();
		// btn5 opens the sample. The viewer is expected to open folder AF201201, with edition 9001
		// marked IsviewSample in IssueInfo.
		host.await(validateUser.class, 20).findViewById(R.id.btn5).performClick();
		ViewerActivity reader = host.await(ViewerActivity.class, 30);
		assertEquals("AF201201", ViewerActivity.pdfFolderName);
		assertEquals(1, AppHost.count("select count(*) from IssueInfo where EditionId=9001 and IsviewSample='true'"));

		// The first ImageView in the reader window leads back to the shelf. A real login from
		// there must clear every sample mark.
		AppHost.find(reader.getWindow().getDecorView(), android.widget.ImageView.class).performClick();
		AppHost.menu(host.await(SylenexGridActivity.class, 10), "Menu", "Login");
		host.toShelf("reader@airforce.example", "secret1");
		assertEquals(0, AppHost.count("select count(*) from IssueInfo where IsviewSample='true'"));
	}

	@Test
	public void theFreeMagazineLogsInWithTheFreeAccount() throws Exception {
		AppHost host = AppHost.launchApp();
		host.await(validateUser.class, 20).findViewById(R.id.btn6).performClick();
		// The free-magazine path shows LibraryHelp first, and finishing it reveals the shelf.
		host.await(org.sylenex.com.library.activity.LibraryHelp.class, 30).finish();
		SylenexGridActivity shelf = host.await(SylenexGridActivity.class, 10);
		assertTrue(AppHost.texts(shelf).contains("January 2012"));
		assertEquals("true", SylenexApplication.isFreeLogin);
		// Here count reads the first column of a select that is not a count, so it returns the
		// primary ConsumerID, 503, for the free account.
		assertEquals(503, AppHost.count("select ConsumerID from PrimaryAccount"));
	}

	/**
	 * Resets alerts, types the edition into edit2, presses btn2 and returns the alert text.
	 */
	static String submit(AppHost host, validateUser login, String edition) {
		ShadowAlertDialog.reset();
		((EditText) login.findViewById(R.id.edit2)).setText(edition);
		login.findViewById(R.id.btn2).performClick();
		return host.awaitAlert(20);
	}

	@Test
	public void testerModeChecksAnEditionAtTheServerSetAndShelvesIt() throws Exception {
		SylenexApplication.isTestingFramework = "yes";
		try {
			AppHost host = AppHost.launchApp();
			validateUser login = host.await(validateUser.class, 20);
			// With no local settings saved, a filled edition is refused for that reason, while an
			// empty one gets the empty-field message. So the empty check runs before the settings
			// check.
			assertEquals("Please Enter Local Server Settings.", submit(host, login, "9002"));
			assertEquals("Fields should not be empty.", submit(host, login, ""));

			login.findViewById(R.id.btn1).performClick();
			ServerSetting settings = host.await(ServerSetting.class, 10);
			settings.local.setText("http://content.readerapp.example/tester/");
			AppHost.menuButton(settings, "Save");
			// Save stores the local path as a ServerSetting row of Type 0.
			assertEquals(1, AppHost.count("select count(*) from ServerSetting where Type=0 and Path='http://content.readerapp.example/tester/'"));

			// An edition the server lacks gives Issue Not Found. Edition 9002 then reaches the
			// shelf, listed as 9002_local.
			assertEquals("Issue Not Found", submit(host, login, "9999"));
			ShadowAlertDialog.reset();
			((EditText) login.findViewById(R.id.edit2)).setText("9002");
			login.findViewById(R.id.btn2).performClick();
			SylenexGridActivity shelf = host.await(SylenexGridActivity.class, 20);
			host.runUntil(() -> false, 1);
			assertTrue(AppHost.texts(shelf).contains("9002_local"));
		} finally {
			SylenexApplication.isTestingFramework = "no";
		}
	}

	@Test
	public void testerModeRemoteEntryChecksThePublicationsEditionAtTheRemoteServer() throws Exception {
		SylenexApplication.isTestingFramework = "yes";
		try {
			AppHost host = AppHost.launchApp();
			validateUser login = host.await(validateUser.class, 20);
			login.findViewById(R.id.btn1).performClick();
			ServerSetting settings = host.await(ServerSetting.class, 10);
			settings.remote.setText("http://content.readerapp.example/5.1ReaderApp/default.aspx");
			AppHost.menuButton(settings, "Save");

			// edit1 is hidden until the location spinner's position 1 is chosen. The remote entry
			// then needs both fields filled.
			assertEquals(View.GONE, login.findViewById(R.id.edit1).getVisibility());
			((Spinner) login.findViewById(R.id.location)).setSelection(1);
			host.runUntil(() -> login.findViewById(R.id.edit1).getVisibility() == View.VISIBLE, 5);
			assertEquals("Fields should not be empty.", submit(host, login, "9002"));
			((EditText) login.findViewById(R.id.edit1)).setText("1207");
			login.findViewById(R.id.btn2).performClick();
			SylenexGridActivity shelf = host.await(SylenexGridActivity.class, 20);
			host.runUntil(() -> false, 1);
			assertTrue(AppHost.texts(shelf).contains("9002"));
			// The issue fetched from the remote server is stored with the publication ID typed
			// into edit1.
			assertEquals(1, AppHost.count("select count(*) from IssueInfo where IssueFolderPath='9002' and PublicationId=1207"));
		} finally {
			SylenexApplication.isTestingFramework = "no";
		}
	}

	@Test
	public void theNotificationSwitchRegistersTheDeviceAndBack() throws Exception {
		AppHost host = AppHost.launchApp();
		SylenexGridActivity shelf = host.toShelf("reader@airforce.example", "secret1");
		AppHost.menuButton(shelf, "Help");
		ListView list = (ListView) AppHost.find(SylenexGridActivity.year, ListView.class);
		// Row 5 of the help list is built directly through the adapter's getView, so its buttons
		// can be clicked without it being on screen.
		View row = list.getAdapter().getView(5, null, list);
		assertEquals("Notification", ((android.widget.TextView) row.findViewById(R.id.helpTextLine)).getText().toString());

		row.findViewById(R.id.onoff_btn).performClick();
		// The first click registers the device and the second removes it. Each click sends one
		// GcmRegistration request, and the stub answers 200 both times.
		host.runUntil(() -> ContentServer.data().devices.size() == 1, 20);
		assertEquals(1, ContentServer.data().devices.size());
		row.findViewById(R.id.onoff_btn).performClick();
		host.runUntil(() -> ContentServer.data().devices.isEmpty(), 20);
		assertTrue(ContentServer.data().devices.isEmpty());
		// The CurrentUser preferences record the switch turned off as "0".
		assertEquals("0", shelf.getSharedPreferences("CurrentUser", 0).getString("deviceGSMRegistered", ""));
		assertEquals(List.of("GCMRegisteringForNotifications GcmRegistration 200", "GCMRegisteringForNotifications GcmRegistration 200"),
				ContentServer.handled.stream().filter(h -> h.startsWith("GCM")).toList());
	}

	@Test
	public void analyticsReachTheServer() throws Exception {
		AppHost host = AppHost.launchApp();
		host.await(validateUser.class, 20);
		host.runUntil(() -> loginViewError(), 20);
		assertTrue(loginViewError());
	}

	/**
	 * Looks for an error analytics call naming Login View. optString returns an empty string for a
	 * missing key, so calls without type or error fields are skipped instead of throwing.
	 */
	static boolean loginViewError() {
		synchronized (ContentServer.data()) {
			for (JSONObject call : ContentServer.data().analytics)
				if (call.optString("type").equals("error") && call.optString("error").equals("Login View"))
					return true;
		}
		return false;
	}
}
