/*
 * Tests the help desk form, the news feed and the external browser. The help desk is opened from
 * the login screen's btn7, news from the shelf menus, and the subscription page from btn3. Browser
 * checks read Robolectric's ShadowWebView, which records loaded URLs and goBack and reload calls
 * without fetching pages.
 */
package org.sylenex.com.library.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.sylenex.rss.rssfeed.RssReaderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.melrodex.ui.viewer.views.ExternalBrowser;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.sylenex.com.library.AppHost;
import org.sylenex.com.library.R;
import org.sylenex.com.library.activity.SylenexGridActivity;

import stubserver.ContentServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class HelpDeskAndNewsTest {

	/**
	 * Resets alerts, fills name, email and message, presses send and returns the alert text.
	 */
	static String send(AppHost host, ContactHelpDeskActivity desk, String name, String email, String message) {
		ShadowAlertDialog.reset();
		((EditText) desk.findViewById(R.id.acc_ed1)).setText(name);
		((EditText) desk.findViewById(R.id.acc_ed2)).setText(email);
		((EditText) desk.findViewById(R.id.acc_mess_area)).setText(message);
		desk.findViewById(R.id.acc_send).performClick();
		return host.awaitAlert(20);
	}

	@Test
	public void helpDeskSendsTheMessageToTheServer() throws Exception {
		AppHost host = AppHost.launchApp();
		host.await(validateUser.class, 20).findViewById(R.id.btn7).performClick();
		ContactHelpDeskActivity desk = host.await(ContactHelpDeskActivity.class, 5);

		// Empty fields are caught before a malformed email, and the server is reached only when
		// both checks pass.
		assertEquals("Please fill all the details.", send(host, desk, "Ann", "", "Hello"));
		assertEquals("Invalid Email ID", send(host, desk, "Ann", "ann.example", "Hello"));
		assertEquals("Request Sent Successfully.", send(host, desk, "Ann", "ann@airforce.org", "My issue won't open"));
		// The stub keeps each help desk request as JSON, with the message text under UserMsg.
		assertEquals("My issue won't open", ContentServer.data().helpDesk.get(0).getString("UserMsg"));

		// sent, and the screen left before the answer comes: no alert is raised on it
		ShadowAlertDialog.reset();
		((EditText) desk.findViewById(R.id.acc_ed1)).setText("Ann");
		((EditText) desk.findViewById(R.id.acc_ed2)).setText("ann@airforce.org");
		((EditText) desk.findViewById(R.id.acc_mess_area)).setText("It opens now");
		desk.findViewById(R.id.acc_send).performClick();
		// The screen is finished right after the send. Waiting until the server holds the second
		// message, then running one more unit, gives any result alert the chance to appear.
		desk.finish();
		host.runUntil(() -> ContentServer.data().helpDesk.size() == 2, 20);
		host.runUntil(() -> false, 1);
		// The latest dialog is still the ProgressDialog from sending, so no result alert followed
		// on the finished screen.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
	}

	@Test
	public void newsListsTheFeedAndOpensAnItemInTheBrowser() throws Exception {
		AppHost host = AppHost.launchApp();
		SylenexGridActivity shelf = host.toShelf("reader@airforce.example", "secret1");
		AppHost.menu(shelf, "Menu", "News");
		RssReaderActivity news = host.await(RssReaderActivity.class, 5);
		ListView list = (ListView) news.findViewById(R.id.rssfeed_listview);
		// Waits until the adapter exists and holds both feed items, then runs one more unit so the
		// rows are drawn.
		host.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 20);
		host.runUntil(() -> false, 1);
		// Each row starts with the item title, then a newline and its publish date.
		assertTrue(AppHost.texts(news).get(1).startsWith("Spring airshow dates\nMon, 02 Apr 2012"));

		// Clicking position 1 opens that item's link in ExternalBrowser.
		list.performItemClick(list.getChildAt(1), 1, 1);
		ExternalBrowser browser = host.await(ExternalBrowser.class, 5);
		ShadowWebView web = shadowOf((WebView) browser.findViewById(R.id.digi_web));
		String link = "http://online.publisher.example/news/gliders.html";
		assertEquals(link, web.getLastLoadedUrl());
		// the host loads the page, after which a page is behind it
		web.performSuccessfulPageLoadClientCallbacks();
		((WebView) browser.findViewById(R.id.digi_web)).loadUrl(link);
		host.runUntil(() -> false, 1);
		assertEquals(View.INVISIBLE, browser.findViewById(R.id.stop).getVisibility());
		// With setCanGoBack true, the back button calls goBack. The counts confirm that back and
		// refresh each made exactly one call.
		web.setCanGoBack(true);
		browser.findViewById(R.id.pre).performClick();
		browser.findViewById(R.id.ref).performClick();
		assertEquals(1, web.getGoBackInvocations());
		assertEquals(1, web.getReloadInvocations());
	}

	@Test
	public void newsOfflineSaysSo() throws Exception {
		AppHost host = AppHost.launchApp();
		SylenexGridActivity shelf = host.toShelf("reader@airforce.example", "secret1");
		// Clearing the active network makes the device look offline. The news screen still opens,
		// and the app shows a toast.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		AppHost.menu(shelf, "Help", "News");
		host.await(RssReaderActivity.class, 5);
		assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void digitalSubscriptionShowsThePublishersPage() throws Exception {
		AppHost host = AppHost.launchApp();
		host.await(validateUser.class, 20).findViewById(R.id.btn3).performClick();
		ExternalBrowser browser = host.await(ExternalBrowser.class, 5);
		assertEquals("http://online.publisher.example/subscribe.html",
				shadowOf((WebView) browser.findViewById(R.id.digi_web)).getLastLoadedUrl());
		// the page starts a download that no app on the device opens
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		shadowOf((WebView) browser.findViewById(R.id.digi_web)).getDownloadListener()
				.onDownloadStart("blob:http://online.publisher.example/form", "", "", "application/pdf", 0);
		assertFalse(browser.isFinishing());
	}
}
