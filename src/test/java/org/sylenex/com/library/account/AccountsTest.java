/*
 * Tests the account screens in an extra-large landscape configuration: listing accounts, adding a
 * second one, checking the add form, changing the primary account and changing the password. Each
 * test launches the app through AppHost and logs in to reach the shelf. It then drives menus and
 * list rows, and checks the rows the app lists, what the stub ContentServer stored, and the local
 * PrimaryAccount table. The form helpers clear the last alert, fill fields, press done and return
 * the resulting alert text, so each assertion reads the answer to one attempt.
 */
package org.sylenex.com.library.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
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
public class AccountsTest {

	/**
	 * Reads the list inside SylenexGridActivity.year through its adapter, row by row. The cast
	 * expects every item to be a String.
	 */
	static List<String> rows() {
		ListView list = (ListView) AppHost.find(SylenexGridActivity.year, ListView.class);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows.add((String) list.getAdapter().getItem(i));
		return rows;
	}

	static String tryForm(AppHost host, AddAccountActivity add, String user, String password) {
		// Resetting first makes awaitAlert report the alert raised by this attempt rather than one
		// left over from the previous attempt.
		ShadowAlertDialog.reset();
		((EditText) add.findViewById(R.id.acc1_ed1)).setText(user);
		((EditText) add.findViewById(R.id.acc1_ed2)).setText(password);
		add.findViewById(R.id.acc1_done).performClick();
		return host.awaitAlert(20);
	}

	// adds second@airforce.example and is back on the shelf
	static SylenexGridActivity addSecondAccount(AppHost host) {
		// This path opens Account from the Help menu, while the tests below open it from Menu.
		SylenexGridActivity shelf = host.toShelf("reader@airforce.example", "secret1");
		AppHost.menu(shelf, "Help", "Account");
		AppHost.choose(SylenexGridActivity.year, "ADD Account");
		AddAccountActivity add = host.await(AddAccountActivity.class, 5);
		((EditText) add.findViewById(R.id.acc1_ed1)).setText("second@airforce.example");
		((EditText) add.findViewById(R.id.acc1_ed2)).setText("secret2");
		add.findViewById(R.id.acc1_done).performClick();
		// After the add, the app shows LibraryHelp, which has to be finished before the shelf is
		// awaited and returned.
		host.await(org.sylenex.com.library.activity.LibraryHelp.class, 30).finish();
		return host.await(SylenexGridActivity.class, 10);
	}

	@Test
	public void theListShowsTheAccountsThenAdd() throws Exception {
		AppHost host = AppHost.launchApp();
		SylenexGridActivity shelf = host.toShelf("reader@airforce.example", "secret1");
		AppHost.menu(shelf, "Menu", "Account");
		// With a single login, the list holds that account and the add row only. Change Primary
		// Account appears once a second account exists, as the next test shows.
		assertEquals(List.of("reader@airforce.example", "ADD Account"), rows());
	}

	@Test
	public void addedAccountsIssuesComeToTheShelf() throws Exception {
		AppHost host = AppHost.launchApp();
		SylenexGridActivity shelf = addSecondAccount(host);
		assertTrue(AppHost.texts(shelf).containsAll(List.of("April 2013", "January 2013")));
		// the server keeps the added login in the group of the account logged in
		assertEquals("501", ContentServer.data().primaryOf.get("502"));

		AppHost.menu(shelf, "Menu", "Account");
		// The accounts come before the two action rows, in the order they were added.
		assertEquals(List.of("reader@airforce.example", "second@airforce.example", "ADD Account", "Change Primary Account"), rows());
	}

	@Test
	public void addAccountChecksItsFields() throws Exception {
		AppHost host = AppHost.launchApp();
		SylenexGridActivity shelf = host.toShelf("reader@airforce.example", "secret1");
		AppHost.menu(shelf, "Menu", "Account");
		AppHost.choose(SylenexGridActivity.year, "ADD Account");
		AddAccountActivity add = host.await(AddAccountActivity.class, 5);

		// The checks run in order: an empty field first, then the email shape, then the server's
		// refusal of a wrong password.
		assertEquals("Please fill all the details.", tryForm(host, add, "", "x"));
		assertEquals("Invalid Email ID", tryForm(host, add, "second.airforce", "secret2"));
		assertEquals("Account not added. please try again", tryForm(host, add, "second@airforce.example", "wrong"));
	}

	@Test
	public void changePrimaryMovesTheGroupsPrimaryAccount() throws Exception {
		AppHost host = AppHost.launchApp();
		SylenexGridActivity shelf = addSecondAccount(host);

		// a password changed elsewhere: the server refuses, and the phone keeps its primary account
		ContentServer.data().user("second@airforce.example").pw = "changed";
		ShadowAlertDialog.reset();
		AppHost.menu(shelf, "Menu", "Account");
		AppHost.choose(SylenexGridActivity.year, "Change Primary Account");
		AppHost.choose(SylenexGridActivity.year, "second@airforce.example");
		assertEquals("Invalid UserName or Password.\nPlease try with correct username and password.", host.awaitAlert(20));
		// Exactly one PrimaryAccount row for 501 shows that the refused change left the phone's
		// primary account as it was.
		assertEquals(1, AppHost.count("select count(*) from PrimaryAccount where ConsumerID=501"));
		ContentServer.data().user("second@airforce.example").pw = "secret2";

		AppHost.menu(shelf, "Menu", "Account");
		AppHost.choose(SylenexGridActivity.year, "Change Primary Account");
		// The Change Primary list holds only the accounts, without the action rows.
		assertEquals(List.of("reader@airforce.example", "second@airforce.example"), rows());
		AppHost.choose(SylenexGridActivity.year, "second@airforce.example");
		// Both conditions are polled together, with 20 as the limit. The assertions after it
		// repeat the server check and then read the table directly.
		host.runUntil(() -> "502".equals(ContentServer.data().primaryOf.get("501"))
				&& AppHost.count("select count(*) from PrimaryAccount where ConsumerID=502") == 1, 20);
		assertEquals("502", ContentServer.data().primaryOf.get("501"));
		SQLiteDatabase db = SylenexApplication.openDatabase();
		Cursor c = db.rawQuery("select ConsumerID from PrimaryAccount", null);
		c.moveToFirst();
		// Only the first row is read. Together with the count above, 502 there means the primary
		// row was replaced.
		assertEquals(502, c.getInt(0));
		c.close();
		db.close();
		// Waiting for the ADD Account row means the list has been rebuilt before its first row is
		// expected to be the new primary.
		host.runUntil(() -> rows().contains("ADD Account"), 10);
		assertEquals("second@airforce.example", rows().get(0));
	}

	@Test
	public void changePasswordMakesTheServerKeepTheNewOne() throws Exception {
		AppHost host = AppHost.launchApp();
		SylenexGridActivity shelf = host.toShelf("reader@airforce.example", "secret1");
		AppHost.menu(shelf, "Menu", "Account");
		AppHost.choose(SylenexGridActivity.year, "reader@airforce.example");
		ChangePasswordActivity change = host.await(ChangePasswordActivity.class, 5);
		// The change screen opens with the chosen account's name already in its first field.
		assertEquals("reader@airforce.example", ((EditText) change.findViewById(R.id.acc1_ed1)).getText().toString());

		// The checks follow the app's order: empty fields, mismatch, length over 12
		// ("abcdefghijklm" has 13 letters), wrong old password, then success.
		assertEquals("Please fill all the fields.", change(host, change, "secret1", "", ""));
		assertEquals("New password and confirm password are not same.\nplease enter correctly.", change(host, change, "secret1", "newpass1", "newpass2"));
		assertEquals("Password should not be more than 12 characters.", change(host, change, "secret1", "abcdefghijklm", "abcdefghijklm"));
		assertEquals("Old password incorrect.\nPlease try with correct password.", change(host, change, "wrong", "newpass1", "newpass1"));
		assertEquals("Password changed sucessfully.", change(host, change, "secret1", "newpass1", "newpass1"));
		// The server now stores the new password, so later logins with secret1 would fail.
		assertEquals("newpass1", ContentServer.data().user("reader@airforce.example").pw);

		ShadowAlertDialog.reset();
		// The forgot link on this screen gives the same reset-link message as on the login screen.
		change.findViewById(R.id.acc_forgot).performClick();
		assertEquals("Your password reset link has been sent to your email id.", host.awaitAlert(20));
	}

	/**
	 * The same reset, fill, press and await pattern as tryForm, for the three password fields of
	 * the change screen.
	 */
	static String change(AppHost host, ChangePasswordActivity change, String old, String next, String confirm) {
		ShadowAlertDialog.reset();
		((EditText) change.findViewById(R.id.acc1_ed2)).setText(old);
		((EditText) change.findViewById(R.id.accnew_ed)).setText(next);
		((EditText) change.findViewById(R.id.accconf_ed)).setText(confirm);
		change.findViewById(R.id.acc1_done).performClick();
		return host.awaitAlert(20);
	}
}
