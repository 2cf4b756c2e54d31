/*
 * Robolectric tests of the magazine store on an extra-large landscape screen: opening it from the
 * login screen or the shelf menu, the login and registration forms it leads to, when its covers
 * are downloaded, how a failed download and unpaid or paid purchases end, and the hr store layout.
 * The tests read the test server's log of handled requests and its user records to see what
 * reached it. Static settings that steer the app, SylenexApplication.devid and storeType and the
 * billing service's paid flag, are changed inside try blocks and set back in finally, so later
 * tests start from the usual values.
 */
package org.sylenex.com.library.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.sylenex.com.library.AppHost;
import org.sylenex.com.library.CommonFunctions;
import org.sylenex.com.library.R;
import org.sylenex.com.library.SylenexApplication;
import org.sylenex.com.library.activity.SylenexGridActivity;
import org.sylenex.com.library.core.validateUser;

import stubserver.ContentServer;
import stubserver.Publication;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class StoreTest {

	/**
	 * Only log entries equal to the whole string are counted, so a store-cover call that answered
	 * 500 is left out; the entries read as service, method and status code.
	 */
	static long storeDownloads() {
		return ContentServer.handled.stream().filter(h -> h.equals("GoogleAppPurchaseStore StoreCovers 200")).count();
	}

	// taps the price of the store's cell titled title
	static void buy(StoreGridActivity store, String title) {
		GridView grid = (GridView) store.findViewById(R.id.ImageGrid);
		// Only the grid's current children are searched, so the cell must already be laid out; a
		// missing title fails with an AssertionError naming it.
		for (int i = 0; i < grid.getChildCount(); i++)
			if (title.equals(((TextView) grid.getChildAt(i).findViewById(R.id.storelabel)).getText().toString())) {
				grid.getChildAt(i).findViewById(R.id.issuePrice).performClick();
				return;
			}
		throw new AssertionError("no " + title + " in the store");
	}

	/**
	 * Logs in as the test reader, opens Store from the shelf menu and waits up to 30 for it, then
	 * lets the app run for 1 more.
	 */
	static StoreGridActivity storeFromShelf(AppHost host) {
		SylenexGridActivity shelf = host.toShelf("reader@airforce.example", "secret1");
		AppHost.menu(shelf, "Menu", "Store");
		StoreGridActivity store = host.await(StoreGridActivity.class, 30);
		host.runUntil(() -> false, 1);
		return store;
	}

	@Test
	public void storeFromTheLoginScreenShowsTheIssuesOnSaleAndBuyingAsksForLogin() throws Exception {
		AppHost host = AppHost.launchApp();
		// The test expects this button on the login screen to open the store with no one logged
		// in.
		host.await(validateUser.class, 20).findViewById(R.id.btn8).performClick();
		StoreGridActivity store = host.await(StoreGridActivity.class, 30);
		host.runUntil(() -> false, 1);
		List<String> texts = AppHost.texts(store);
		assertTrue(texts.containsAll(List.of("Airforce Magazine Store", "One year subscription", "$29.99",
				"January 2013", "$3.49", "April 2012", "$2.99")));
		assertFalse(texts.contains("July 2013"));

		buy(store, "April 2012");
		host.await(LoginFormActivity.class, 5);
	}

	@Test
	public void storeLoginOpensTheStoreInBookshelfMode() throws Exception {
		AppHost host = AppHost.launchApp();
		host.await(validateUser.class, 20).findViewById(R.id.btn8).performClick();
		buy(host.await(StoreGridActivity.class, 30), "April 2012");
		LoginFormActivity form = host.await(LoginFormActivity.class, 5);
		((EditText) form.findViewById(R.id.loginForm_ed1)).setText("reader@airforce.example");
		((EditText) form.findViewById(R.id.loginForm_ed2)).setText("wrong");
		form.findViewById(R.id.loginForm_done).performClick();
		// A wrong password is answered with an alert and leaves the same form usable for a second
		// try.
		assertEquals("Invalid UserName or Password.\nPlease try with correct username and password.", host.awaitAlert(20));

		((EditText) form.findViewById(R.id.loginForm_ed2)).setText("secret1");
		form.findViewById(R.id.loginForm_done).performClick();
		// viewType is static on StoreGridActivity, so the test waits on it together with the
		// current screen to make sure the store reached after login is in bookshelf mode.
		host.runUntil(() -> host.current() instanceof StoreGridActivity && StoreGridActivity.viewType.equals("bookshelf"), 40);
		assertEquals("bookshelf", StoreGridActivity.viewType);
		assertTrue(host.current() instanceof StoreGridActivity);
		// Any activity's context reaches the same named preferences, so the form's context is
		// enough to read what was stored.
		assertKeptHidden("secret1", form);
	}

	@Test
	public void registerCreatesTheUserOnTheServer() throws Exception {
		AppHost host = AppHost.launchApp();
		host.await(validateUser.class, 20).findViewById(R.id.btn8).performClick();
		buy(host.await(StoreGridActivity.class, 30), "April 2012");
		host.await(LoginFormActivity.class, 5).findViewById(R.id.loginForm_register).performClick();
		RegisterUserActivity form = host.await(RegisterUserActivity.class, 5);

		// The empty first name is reported even though the email is already registered, so that
		// check answers before the duplicate-email one.
		assertEquals("Please fill all the fields.", register(host, form, "reader@airforce.example", "pw1", "pw1", ""));
		assertEquals("Password and Confirm password should be same.", register(host, form, "new@airforce.example", "pw1", "pw2", "Ann"));
		assertEquals("Email Id already registered with Sylenex. Please try again.", register(host, form, "reader@airforce.example", "pw1", "pw1", "Ann"));
		// The successful submission goes through the register that does not wait, since it ends on
		// the store rather than in an alert; the reset stops earlier alerts from counting as the
		// latest recorded.
		ShadowAlertDialog.reset();
		register(form, "new@airforce.example", "pw1", "pw1", "Ann");
		host.runUntil(() -> host.current() instanceof StoreGridActivity, 40);
		// The server keeps the password as typed, while the app's own copy must be encrypted.
		assertEquals("pw1", ContentServer.data().user("new@airforce.example").pw);
		assertEquals("bookshelf", StoreGridActivity.viewType);
		assertKeptHidden("pw1", form);
	}

	// the password the app keeps for the next requests is not stored as typed
	static void assertKeptHidden(String password, Activity screen) throws Exception {
		// The stored copy must differ from the typed text, yet decrypting it with
		// CommonFunctions.SecretKey must give the typed text back.
		String kept = screen.getSharedPreferences("CurrentUser", 0).getString("PassWord", "");
		assertNotEquals(password, kept);
		assertEquals(password, CommonFunctions.Decrypt(kept, CommonFunctions.SecretKey));
	}

	/**
	 * Fills first name, a fixed last name, email, password and confirmation, then submits without
	 * waiting for any answer.
	 */
	static void register(RegisterUserActivity form, String email, String pw, String confirm, String first) {
		((EditText) form.findViewById(R.id.registerForm_ed1)).setText(first);
		((EditText) form.findViewById(R.id.registerForm_ed2)).setText("Reader");
		((EditText) form.findViewById(R.id.registerForm_ed3)).setText(email);
		((EditText) form.findViewById(R.id.registerForm_ed4)).setText(pw);
		((EditText) form.findViewById(R.id.registerForm_ed5)).setText(confirm);
		form.findViewById(R.id.registerForm_submit).performClick();
	}

	static String register(AppHost host, RegisterUserActivity form, String email, String pw, String confirm, String first) {
		// Clears Robolectric's record of the latest alert, so that one left by an earlier
		// submission is not taken as this one's answer.
		ShadowAlertDialog.reset();
		register(form, email, pw, confirm, first);
		return host.awaitAlert(20);
	}

	@Test
	public void storeFromTheShelfDownloadsOnlyWhenOldAndReturnsToTheShelf() throws Exception {
		AppHost host = AppHost.launchApp();
		StoreGridActivity store = storeFromShelf(host);
		assertEquals("bookshelf", StoreGridActivity.viewType);
		assertEquals(1, storeDownloads());

		store.findViewById(2033).performClick();
		SylenexGridActivity shelf = host.await(SylenexGridActivity.class, 10);
		AppHost.menu(shelf, "Menu", "Store");
		store = host.await(StoreGridActivity.class, 10);
		// Coming back to the store from the shelf reuses the covers already held, so no second
		// download is logged.
		assertEquals(1, storeDownloads());

		store.findViewById(2034).performClick();
		host.runUntil(() -> storeDownloads() == 2 && host.current() instanceof StoreGridActivity, 30);
		assertEquals(2, storeDownloads());
	}

	@Test
	public void aFailedStoreDownloadShowsTheStoreHeld() throws Exception {
		AppHost host = AppHost.launchApp();
		StoreGridActivity store = storeFromShelf(host);
		store.findViewById(2033).performClick();
		SylenexGridActivity shelf = host.await(SylenexGridActivity.class, 10);

		// on the app's next start the store held is old, and the server fails to send a new one
		((SylenexApplication) shelf.getApplication()).setPrevTime(0);
		ContentServer.failing.add("GoogleAppPurchaseStore");
		ShadowAlertDialog.reset();
		AppHost.menu(shelf, "Menu", "Store");
		host.runUntil(() -> ContentServer.handled.contains("GoogleAppPurchaseStore StoreCovers 500") && host.current() instanceof StoreGridActivity, 30);
		host.runUntil(() -> false, 1);
		// ProgressDialog is an AlertDialog, so Robolectric records it too; that it is still the
		// latest means no other alert followed the failure, while the held covers stay on screen.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
		assertTrue(AppHost.texts(host.current()).contains("April 2012"));
	}

	@Test
	public void anUnpaidPurchaseDeliversNothing() throws Exception {
		AppHost host = AppHost.launchApp();
		StoreGridActivity store = storeFromShelf(host);
		buy(store, "April 2013");
		// The purchase first asks for confirmation; its positive button starts the billing, which
		// ends unpaid unless setPaid(true) was called.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("Purchase not completed. You have not been charged.", host.awaitAlert(10));
		// Edition 9004 is what the paid purchase of April 2013 delivers, so its absence shows
		// nothing was delivered.
		assertFalse(ContentServer.data().user("reader@airforce.example").editions.containsKey("9004"));
	}

	@Test
	public void aPaidPurchaseIsDeliveredAndSynced() throws Exception {
		AppHost host = AppHost.launchApp();
		StoreGridActivity store = storeFromShelf(host);
		InAppBillingService.setPaid(true);
		// The paid flag is static, so it is set back in finally even when an assertion fails.
		try {
			buy(store, "April 2013");
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			assertEquals("Purchase Successful", host.awaitAlert(30));
		} finally {
			InAppBillingService.setPaid(false);
		}
		assertTrue(ContentServer.data().user("reader@airforce.example").editions.containsKey("9004"));
		assertTrue(ContentServer.handled.contains("GoogleAppReceiptVerify DeliverEdition 200"));
		// The negative button of the success alert leads back to the shelf, where the new issue
		// appears once the sync has run.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		SylenexGridActivity shelf = host.await(SylenexGridActivity.class, 10);
		host.runUntil(() -> AppHost.texts(shelf).contains("April 2013"), 10);
		assertTrue(AppHost.texts(shelf).contains("April 2013"));
	}

	@Test
	public void amazonPurchasesEndUnpaid() throws Exception {
		AppHost host = AppHost.launchApp();
		// With devid 3 the purchase ends unpaid without the confirmation button being pressed,
		// unlike in the other purchase tests; devid is set back to 2 afterwards.
		SylenexApplication.devid = 3;
		try {
			StoreGridActivity store = storeFromShelf(host);
			buy(store, "April 2013");
			assertEquals("Purchase not completed. You have not been charged.", host.awaitAlert(10));
		} finally {
			SylenexApplication.devid = 2;
		}
	}

	@Test
	public void theHrStoreShowsTheLatestIssueTheSubscriptionAndTheBackIssues() throws Exception {
		AppHost host = AppHost.launchApp();
		// With storeType hr, the login screen's store button opens LaunchStoreActivityFromLogin
		// instead of the grid store.
		SylenexApplication.storeType = "hr";
		try {
			host.await(validateUser.class, 20).findViewById(R.id.btn8).performClick();
			LaunchStoreActivityFromLogin store = host.await(LaunchStoreActivityFromLogin.class, 30);
			host.runUntil(() -> false, 1);
			assertTrue(AppHost.texts(store).containsAll(List.of("Airforce Magazine Store", "$3.49", "Subscribe $29.99")));
			store.findViewById(R.id.hr_btn1).performClick();
			host.await(LoginFormActivity.class, 5);
		} finally {
			SylenexApplication.storeType = "regular";
		}
	}

	@Test
	public void theHrStoreWithNothingOnSaleStillLeadsToTheLoginForm() throws Exception {
		AppHost host = AppHost.launchApp();
		// Marking every issue unreleased leaves nothing on sale, so the store shows its
		// all-purchased text, yet hr_btn1 must still reach the login form.
		for (Publication.Issue is : ContentServer.data().issues)
			is.released = false;
		SylenexApplication.storeType = "hr";
		try {
			host.await(validateUser.class, 20).findViewById(R.id.btn8).performClick();
			LaunchStoreActivityFromLogin store = host.await(LaunchStoreActivityFromLogin.class, 30);
			host.runUntil(() -> false, 1);
			assertTrue(AppHost.texts(store).contains("ALL ISSUES PURCHASED"));
			store.findViewById(R.id.hr_btn1).performClick();
			host.await(LoginFormActivity.class, 5);
		} finally {
			SylenexApplication.storeType = "regular";
		}
	}
}
