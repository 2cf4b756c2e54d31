/*
 * Robolectric tests that drive the app through AppHost on an extra-large landscape screen, from
 * launch to the shelf. They check what reaches the grid, the disk and the database when issues are
 * downloaded, refused, deleted, listed for download and searched. Each test launches the app
 * afresh, then reads files under folder(...) and single numbers from SQL through AppHost.count.
 * AppHost.count is used both for count(*) queries and for reading one stored column. The test
 * server's data in ContentServer can be changed mid-test so that it refuses an edition.
 */
package org.sylenex.com.library.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;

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
public class IssuesTest {

	/**
	 * Builds an issue's folder from installationPath, then pub_id, then Pages and the folder name,
	 * so folder("AF201201") is <installationPath>/<pub_id>/Pages/AF201201.
	 */
	public static String folder(String name) {
		return SylenexApplication.installationPath + "/" + SylenexApplication.pub_id + "/Pages/" + name;
	}

	@Test
	public void tappingACoverDownloadsTheIssue() throws Exception {
		AppHost host = AppHost.launchApp();
		SylenexGridActivity shelf = host.downloadIssue("January 2012", "AF201201");

		// The condition never holds, so this waits out the full limit and lets pending work settle
		// before the grid's children are read.
		host.runUntil(() -> false, 1);
		GridView grid = (GridView) shelf.findViewById(R.id.ImageGrid);
		assertEquals("January 2012", ((TextView) grid.getChildAt(2).findViewById(R.id.Coverlabel)).getText().toString());
		// The downloaded cover hides its download icon, while the cover before it, not downloaded,
		// still shows one.
		assertEquals(View.GONE, grid.getChildAt(2).findViewById(R.id.download_icon).getVisibility());
		assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.download_icon).getVisibility());
		assertTrue(new File(folder("AF201201"), "AF201201.pdf").length() > 0);
		// A thumbnail for page 4 matches the four pages the PdfIssueInfo row must record.
		assertTrue(new File(folder("AF201201"), "thumb/AF201201_0004.jpg").exists());
		assertEquals(1, AppHost.count("select count(*) from PdfIssueInfo where IssueFolderPath='AF201201' and NumberOfPages=4"));
		// There is one title row per page; the link count depends on the issue the test server
		// sends.
		assertEquals(4, AppHost.count("select count(*) from PageTitle where IssueFolderPath='AF201201'"));
		assertEquals(6, AppHost.count("select count(*) from LinkInfo where IssueFolderPath='AF201201'"));
	}

	@Test
	public void anEditionTheUserMayNotReadIsRefusedAndLogged() throws Exception {
		AppHost host = AppHost.launchApp();
		SylenexGridActivity shelf = host.toShelf("reader@airforce.example", "secret1");
		// The edition is taken from the server's record of the user only after the shelf is shown,
		// so April 2012 can still be tapped there while its download is refused.
		ContentServer.data().user("reader@airforce.example").editions.remove("9002");

		AppHost.tapCover(shelf, "April 2012");
		assertEquals("This issue is not available to your accounts.", host.awaitAlert(30));
		// The refusal is logged with one try, and the issue stays marked as not downloaded.
		assertEquals(1, AppHost.count("select NoOfTries from DownloadErrorLog where EditionId=9002"));
		assertEquals(0, AppHost.count("select Isdownloaded from IssueInfo where EditionId=9002"));
	}

	@Test
	public void deleteRemovesTheIssuesFilesAndRows() throws Exception {
		AppHost host = AppHost.launchApp();
		SylenexGridActivity shelf = host.downloadIssue("January 2012", "AF201201");

		AppHost.menu(shelf, "Menu", "Delete");
		AppHost.choose(SylenexGridActivity.year, "January 2012");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Deletion may finish after the click returns, so the test waits up to 5 for the folder to
		// go.
		host.runUntil(() -> !new File(folder("AF201201")).exists(), 5);
		assertFalse(new File(folder("AF201201")).exists());
		assertEquals(0, AppHost.count("select count(*) from PageTitle where IssueFolderPath='AF201201'"));
		assertEquals(0, AppHost.count("select Isdownloaded from IssueInfo where IssueFolderPath='AF201201'"));
	}

	@Test
	public void downloadListOffersTheIssuesNotDownloaded() throws Exception {
		AppHost host = AppHost.launchApp();
		SylenexGridActivity shelf = host.toShelf("reader@airforce.example", "secret1");

		AppHost.menu(shelf, "Menu", "Download");
		AppHost.choose(SylenexGridActivity.year, "April 2012");
		// runUntil returns whether its condition held in time, so the assertion fails if the flag
		// never turns 1.
		assertTrue(host.runUntil(() -> AppHost.count("select Isdownloaded from IssueInfo where IssueFolderPath='AF201204'") == 1, 30));
	}

	@Test
	public void searchFindsPagesAndOpensTheIssueThere() throws Exception {
		AppHost host = AppHost.launchApp();
		SylenexGridActivity shelf = host.downloadIssue("April 2012", "AF201204");

		AppHost.menu(shelf, "Menu", "Search");
		((EditText) AppHost.find(SylenexGridActivity.year, EditText.class)).setText("helicopter");
		((Button) AppHost.find(SylenexGridActivity.year, Button.class)).performClick();
		// choose returns whether the entry was found; picking it opens the issue, and the started
		// intent must carry the folder and the page the entry names.
		assertTrue(AppHost.choose(SylenexGridActivity.year, "April 2012 - Page 2: Helicopters"));
		Intent intent = shadowOf(shelf).getNextStartedActivity();
		assertEquals("AF201204", intent.getStringExtra("folderName"));
		assertEquals(2, intent.getIntExtra("pageNo", 0));
		assertEquals("helicopter", OuterSearchList.tempSearch.searchText);
	}
}
