/*
 * Robolectric tests of the issue reader on a large portrait screen. Each test launches the app
 * against the stub content server, then downloads and opens January 2012 through open. It drives
 * the reader with edge taps, toolbar views and menu buttons, and reads the result from the bottom
 * toolbar's page label. The page label and currentPageNo count pages from 1, while the thumbnail
 * strip's positions count from 0.
 */
package org.melrodex.ui.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.melrodex.ui.viewer.views.PageBottomToolbarControls;
import org.melrodex.ui.viewer.views.PageNoList;
import org.melrodex.ui.viewer.views.SearchControls;
import org.melrodex.ui.viewer.views.ThumbControl;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.sylenex.com.library.AppHost;
import org.sylenex.com.library.activity.SylenexGridActivity;
import org.sylenex.com.library.core.IssuesTest;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-port")
public class ReaderTest {

	// downloads January 2012 (pages Cover, Contents, Radar History, Pilot Training) and opens it
	public static ViewerActivity open(AppHost host) {
		// downloadIssue logs in, taps the cover and waits until the issue is marked downloaded;
		// the second tap on the same cover, below, opens it.
		SylenexGridActivity shelf = host.downloadIssue("January 2012", "AF201201");
		AppHost.tapCover(shelf, "January 2012");
		// await returns whatever screen is current after at most 10 seconds, so a different screen
		// there makes the cast throw.
		ViewerActivity reader = host.await(ViewerActivity.class, 10);
		// A condition that never holds makes runUntil simply run the app for one second, letting
		// the first page render and the toolbar fill in.
		host.runUntil(() -> false, 1);
		return reader;
	}

	public static String page() {
		// The label reads Page, the page title, a slash and the page count, for example Page
		// Cover/4.
		return PageBottomToolbarControls.pageNo.getText().toString();
	}

	static void tap(ViewerActivity reader, float share) {
		View view = ViewerActivityController.vController.view;
		long t = SystemClock.uptimeMillis();
		// share is the fraction of the view's width: 0.95 taps near the right edge and 0.05 near
		// the left, both at half the height.
		float x = view.getWidth() * share, y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The up event comes 50 ms after the down, at the same point, so the pair is a short tap.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void openingAnIssueShowsItsFirstPage() throws Exception {
		AppHost host = AppHost.launchApp();
		ViewerActivity reader = open(host);
		assertEquals("AF201201", reader.getIntent().getStringExtra("folderName"));
		// The intent's data is the issue PDF inside the folder that IssuesTest gives for AF201201.
		assertEquals(new File(IssuesTest.folder("AF201201"), "AF201201.pdf").getPath(), reader.getIntent().getData().getPath());
		assertEquals("AF201201", ViewerActivity.pdfFolderName);
		assertEquals("Page Cover/4", page());
		// A nonzero width shows the page view was laid out, which the tap helpers rely on to place
		// their touches.
		assertTrue(ViewerActivityController.vController.view.getWidth() > 0);
	}

	@Test
	public void tapsAtTheEdgesTurnThePages() throws Exception {
		AppHost host = AppHost.launchApp();
		ViewerActivity reader = open(host);
		tap(reader, 0.95f);
		// In portrait a right-edge tap moves forward one page and a left-edge tap moves back one.
		assertEquals("Page Contents/4", page());
		tap(reader, 0.95f);
		assertEquals("Page Radar History/4", page());
		tap(reader, 0.05f);
		assertEquals("Page Contents/4", page());
		// Contents, the second page, is 2, so currentPageNo counts from 1.
		assertEquals(2, ViewerActivityController.currentPageNo);
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void landscapeShowsTwoPagesAtATime() throws Exception {
		AppHost host = AppHost.launchApp();
		ViewerActivity reader = open(host);
		assertEquals("Page Cover/4", page());
		// In landscape the first right tap goes from Cover straight to page 3, Radar History, and
		// the next tap reaches Pilot Training.
		tap(reader, 0.95f);
		assertEquals("Page Radar History/4", page());
		assertEquals(3, ViewerActivityController.currentPageNo);
		tap(reader, 0.95f);
		assertEquals("Page Pilot Training/4", page());
		PageBottomToolbarControls toolbar = (PageBottomToolbarControls) AppHost.find(reader.getWindow().getDecorView(), PageBottomToolbarControls.class);
		// Toolbar view 2016 returns to the page shown before the latest move, here Radar History.
		toolbar.findViewById(2016).performClick();
		assertEquals("Page Radar History/4", page());
	}

	@Test
	public void thePageListGoesToAPageAndTheArrowBack() throws Exception {
		AppHost host = AppHost.launchApp();
		ViewerActivity reader = open(host);
		// Tapping the page label opens the page list; choosing a title jumps to that page and
		// hides the list.
		PageBottomToolbarControls.pageNo.performClick();
		assertEquals(View.VISIBLE, PageNoList.pageNolayout.getVisibility());
		assertTrue(AppHost.choose(PageNoList.pageNolayout, "Pilot Training"));
		assertEquals("Page Pilot Training/4", page());
		assertEquals(View.GONE, PageNoList.pageNolayout.getVisibility());
		PageBottomToolbarControls toolbar = (PageBottomToolbarControls) AppHost.find(reader.getWindow().getDecorView(), PageBottomToolbarControls.class);
		// The same view 2016 goes back to Cover, the page shown before the jump from the list.
		toolbar.findViewById(2016).performClick();
		assertEquals("Page Cover/4", page());
	}

	@Test
	public void aThumbnailGoesToItsPage() throws Exception {
		AppHost host = AppHost.launchApp();
		ViewerActivity reader = open(host);
		// a page whose thumbnail file is missing still has its cell
		new File(IssuesTest.folder("AF201201"), "thumb/AF201201_0002.jpg").delete();
		// The file is deleted before Pages builds the strip, yet position 1 still shows the title
		// Contents.
		AppHost.menuButton(reader, "Pages");
		assertEquals(View.VISIBLE, ThumbControl.mainlayout.getVisibility());
		Gallery strip = (Gallery) AppHost.find(ThumbControl.mainlayout, Gallery.class);
		assertEquals(4, strip.getAdapter().getCount());
		// Strip positions count from 0, so the click at position 2 opens page 3, Radar History.
		assertEquals("Contents", ((android.widget.TextView) strip.getAdapter().getView(1, null, strip)).getText().toString());
		strip.performItemClick(strip.getAdapter().getView(2, null, strip), 2, 2);
		assertEquals("Page Radar History/4", page());
	}

	@Test
	public void searchFindsThePagesAndClearsItsHighlights() throws Exception {
		AppHost host = AppHost.launchApp();
		ViewerActivity reader = open(host);
		AppHost.menuButton(reader, "Search");
		SearchControls.m_edit.setText("radar");
		AppHost.find(SearchControls.s_control, Button.class).performClick();
		// A search for radar marks indexes 1 and 2 but not 0; choosing the Page Radar History
		// result then jumps there.
		assertTrue(ViewerActivityController.vController.isFound(1) && ViewerActivityController.vController.isFound(2));
		assertFalse(ViewerActivityController.vController.isFound(0));
		assertTrue(AppHost.choose(SearchControls.s_control, "Page Radar History"));
		assertEquals("Page Radar History/4", page());
		AppHost.menuButton(reader, "Search");
		// Search is tapped again before Clear, since menuButton looks only among the window's
		// touchable views; Clear removes the marks.
		AppHost.menuButton(reader, "Clear");
		assertFalse(ViewerActivityController.vController.isFound(2));
	}

	@Test
	public void theLibraryButtonReturnsToTheShelf() throws Exception {
		AppHost host = AppHost.launchApp();
		ViewerActivity reader = open(host);
		// The first ImageView in the reader's window is the library button; tapping it finishes
		// the reader, and the shelf becomes current.
		AppHost.find(reader.getWindow().getDecorView(), android.widget.ImageView.class).performClick();
		host.await(SylenexGridActivity.class, 10);
		assertTrue(reader.isFinishing());
	}
}
