/*
 * Tests the shelf. It checks that covers are downloaded at login and listed newest first, that
 * archives filter by year, that Sync brings in an issue released later, and that the Help and
 * Settings entries work. Each test logs in through AppHost.toShelf and reads the shelf's visible
 * texts. ContentServer.handled holds entries such as "CoversPlistZip AllCovers 200" that name the
 * request, its kind and the status returned.
 */
package org.sylenex.com.library.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import java.io.File;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.sylenex.com.library.AppHost;
import org.sylenex.com.library.SylenexApplication;
import org.sylenex.com.library.core.main;

import stubserver.ContentServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class ShelfTest {

	@Test
	public void loginDownloadsTheCoversAndTheShelfShowsThemNewestFirst() throws Exception {
		AppHost host = AppHost.launchApp();
		SylenexGridActivity shelf = host.toShelf("reader@airforce.example", "secret1");

		List<String> texts = AppHost.texts(shelf);
		// Each issue shows its title, then its page count. The six texts from January 2013 on put
		// 2013 before April 2012 before January 2012. If January 2013 is missing, indexOf gives -1
		// and subList throws.
		int i = texts.indexOf("January 2013");
		assertEquals(texts.subList(i, i + 6), List.of("January 2013", "Pages 2", "April 2012", "Pages 3", "January 2012", "Pages 4"));
		assertTrue(ContentServer.handled.contains("CoversPlistZip AllCovers 200"));

		// Relaunching while logged in yields a new shelf instance. Its covers request is then a
		// CheckNewDelivery, which the stub answers with 204.
		host.launch(main.class, new Intent(Intent.ACTION_MAIN));
		assertTrue(host.await(SylenexGridActivity.class, 20) != shelf);
		host.runUntil(() -> ContentServer.handled.contains("CoversPlistZip CheckNewDelivery 204"), 20);
		assertTrue(ContentServer.handled.contains("CoversPlistZip CheckNewDelivery 204"));
	}

	@Test
	public void archivesShowOneYearOrAll() throws Exception {
		AppHost host = AppHost.launchApp();
		SylenexGridActivity shelf = host.toShelf("reader@airforce.example", "secret1");

		AppHost.menu(shelf, "Menu", "Archives");
		// The year list is reached by position: the second child of the first child of the year
		// container.
		ListView years = (ListView) ((ViewGroup) SylenexGridActivity.year.getChildAt(0)).getChildAt(1);
		assertEquals(List.of("All", "2013", "2012"), List.of(years.getAdapter().getItem(0),
				years.getAdapter().getItem(1), years.getAdapter().getItem(2)));
		AppHost.choose(SylenexGridActivity.year, "2012");
		// A condition that is never true makes runUntil run the host for its whole limit of 1,
		// which gives the filtered shelf time to refresh.
		host.runUntil(() -> false, 1);
		List<String> texts = AppHost.texts(shelf);
		assertTrue(texts.contains("2012") && texts.contains("April 2012") && texts.contains("January 2012"));
		assertFalse(texts.contains("January 2013"));

		AppHost.menu(shelf, "Menu", "Archives");
		AppHost.choose(SylenexGridActivity.year, "All");
		host.runUntil(() -> false, 1);
		assertTrue(AppHost.texts(shelf).contains("January 2013"));
	}

	@Test
	public void syncBringsAnIssueAddedSince() throws Exception {
		AppHost host = AppHost.launchApp();
		SylenexGridActivity shelf = host.toShelf("reader@airforce.example", "secret1");
		assertFalse(AppHost.texts(shelf).contains("July 2013"));

		// Issue 9005 is released on the stub server only after login, so only the Sync request can
		// bring it. The assertion expects it to show as July 2013.
		ContentServer.data().release("9005");
		AppHost.menu(shelf, "Menu", "Sync");
		// runUntil's result is asserted directly: true once the condition holds within the limit
		// of 20.
		assertTrue(host.runUntil(() -> AppHost.texts(shelf).contains("July 2013"), 20));
	}

	@Test
	public void helpOpensTheLibraryHelp() throws Exception {
		AppHost host = AppHost.launchApp();
		SylenexGridActivity shelf = host.toShelf("reader@airforce.example", "secret1");
		AppHost.menu(shelf, "Help", "Help");
		host.await(LibraryHelp.class, 5);
	}

	@Test
	public void settingsSwitchTheErrorLog() throws Exception {
		AppHost host = AppHost.launchApp();
		SylenexGridActivity shelf = host.toShelf("reader@airforce.example", "secret1");
		File log = new File(SylenexApplication.installationPath, "logs/Log_Airforce.txt");
		// The log file must not exist before the setting is switched on.
		assertFalse(log.exists());

		AppHost.menu(shelf, "Help", "Settings");
		LogTrace settings = host.await(LogTrace.class, 5);
		((CheckBox) ((ViewGroup) settings.findViewById(android.R.id.content)).getChildAt(0)).performClick();
		settings.finish();
		AppHost.menu(shelf, "Menu", "Sync");
		host.runUntil(() -> log.length() > 0, 20);
		assertTrue(log.length() > 0);
	}
}
