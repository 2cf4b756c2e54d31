/*
 * Tests the first launch and the login flow in the default configuration. The first launch writes
 * InstallFlag.txt and the publication info file under installationPath. A later launch runs
 * without recreating that file. A successful login stores the user in shared preferences, in an
 * encrypted User row and in PrimaryAccount. Later launches then pass the login screen. The
 * wrong-password and forgot-password paths are checked through the alert text the app raises.
 */
package org.sylenex.com.library.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.sylenex.com.library.AppHost;
import org.sylenex.com.library.CommonFunctions;
import org.sylenex.com.library.R;
import org.sylenex.com.library.SylenexApplication;

@RunWith(RobolectricTestRunner.class)
public class InstallAndLoginTest {

	static final String USER = "reader@airforce.example";

	@Test
	public void firstLaunchInstallsThenLaterLaunchesSkipTheDownload() throws Exception {
		AppHost host = AppHost.launchApp();
		validateUser login = host.await(validateUser.class, 20);

		File pubInfo = new File(SylenexApplication.installationPath, ParseIssuePlists.PUB_INFO);
		// After the first launch, both the install flag and the publication info exist, and the
		// login screen lists the component labels at indexes 0, 6 and 12.
		assertTrue(new File(SylenexApplication.installationPath, "InstallFlag.txt").exists());
		assertTrue(pubInfo.exists());
		String[] labels = login.getResources().getStringArray(R.array.component_labels);
		assertTrue(AppHost.texts(login).containsAll(java.util.Arrays.asList(labels[0], labels[6], labels[12])));

		// The publication info is deleted before relaunching. It is still absent afterwards, so
		// the second launch does not download it again.
		pubInfo.delete();
		host.launch(main.class, new Intent(Intent.ACTION_MAIN));
		assertTrue(host.await(validateUser.class, 20) != login);
		assertFalse(pubInfo.exists());
	}

	@Test
	public void loginKeepsTheUserAndLaterLaunchesGoPastTheLoginScreen() throws Exception {
		AppHost host = AppHost.launchApp();
		host.login(USER, "secret1");
		host.await(sucessfulLoginPage.class, 20);

		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("CurrentUser", 0);
		assertEquals(USER, prefs.getString("UserName", ""));
		// ut "1" and cid "501" are the values the app stores for this user after login.
		assertEquals("1", prefs.getString("ut", ""));
		assertEquals("501", prefs.getString("cid", ""));
		SQLiteDatabase db = SylenexApplication.openDatabase();
		Cursor c = db.rawQuery("select UserName, ConsumerID from User", null);
		assertTrue(c.moveToFirst());
		// The user name is stored encrypted, and decrypting it with CommonFunctions.SecretKey
		// gives back the login name.
		assertEquals(USER, CommonFunctions.Decrypt(c.getString(0), CommonFunctions.SecretKey));
		assertEquals(501, c.getInt(1));
		c.close();
		c = db.rawQuery("select ConsumerID from PrimaryAccount", null);
		assertTrue(c.moveToFirst());
		assertEquals(501, c.getInt(0));
		c.close();
		db.close();

		host.launch(main.class, new Intent(Intent.ACTION_MAIN));
		host.await(sucessfulLoginPage.class, 20);
		// The screen recorded just before the new sucessfulLoginPage is finishing, so the relaunch
		// moved on instead of stopping at the login screen.
		assertTrue(host.screens.get(host.screens.size() - 2).isFinishing());
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		AppHost host = AppHost.launchApp();
		host.login(USER, "wrong");
		assertEquals("Invalid UserName or Password.\nPlease try with correct username and password.",
				host.awaitAlert(20));
		// After the refusal, the current activity is still validateUser.
		assertTrue(host.current() instanceof validateUser);
	}

	@Test
	public void forgotPasswordSendsTheLinkToKnownUsersOnly() throws Exception {
		AppHost host = AppHost.launchApp();
		validateUser login = host.await(validateUser.class, 20);
		((EditText) login.findViewById(R.id.edit1)).setText(USER);
		// btn1 with a name in edit1 asks for a reset link. A known name gets the sent message, and
		// an unknown one gets the invalid-username alert.
		login.findViewById(R.id.btn1).performClick();
		assertEquals("Your password reset link has been sent to your email id.", host.awaitAlert(20));

		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		((EditText) login.findViewById(R.id.edit1)).setText("nobody@airforce.example");
		login.findViewById(R.id.btn1).performClick();
		assertEquals("Invalid UserName.\nPlease try with correct username.", host.awaitAlert(20));
	}
}
