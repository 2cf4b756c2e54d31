/*
 * Robolectric tests of the reader's panels and page links: bookmarks, notes, sharing, links that
 * open HTML popups, slide shows, web frames and external pages, and the two video players. Each
 * test opens January 2012 through ReaderTest.open and moves with goToPage. It checks the result in
 * the panels' static views, in intents started from the shadow activity, and in the app database
 * through AppHost.count. tapPage turns page coordinates into view pixels, so link positions are
 * written in the page's own units.
 */
package org.melrodex.ui.viewer.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.melrodex.ui.viewer.ViewerActivity;
import org.melrodex.ui.viewer.ReaderTest;
import org.melrodex.ui.viewer.ViewerActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.sylenex.com.library.AppHost;
import org.sylenex.com.library.R;
import org.sylenex.com.library.activity.SylenexGridActivity;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-port")
public class ReaderPanelsTest {

	// January 2012 opened at page pageNo
	static ViewerActivity open(AppHost host, int pageNo) {
		ViewerActivity reader = ReaderTest.open(host);
		// goToPage takes a 0-based index, so open(host, 3) shows page 3, Radar History.
		ViewerActivityController.iContoller.goToPage(pageNo - 1);
		return reader;
	}

	static String page() {
		return ReaderTest.page();
	}

	// a tap at x, y of the page, in the page's 768 by 1024 units
	static void tapPage(float x, float y) {
		View view = ViewerActivityController.vController.view;
		// The page is fitted, centred, at the 384 by 512 aspect, and s halves the scale because
		// taps are given in 768 by 1024 units. For a 768 by 1024 view, scale is 2, left and top
		// are 0 and s is 1, so units map one to one onto pixels.
		float scale = Math.min(view.getWidth() / 384f, view.getHeight() / 512f);
		float left = (view.getWidth() - 384 * scale) / 2, top = (view.getHeight() - 512 * scale) / 2, s = scale / 2;
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, left + x * s, top + y * s, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, left + x * s, top + y * s, 0));
	}

	// the Notes button of the reader's bottom toolbar
	static View notesButton(ViewerActivity reader) {
		PageBottomToolbarControls bottom = (PageBottomToolbarControls) AppHost.find(reader.getWindow().getDecorView(), PageBottomToolbarControls.class);
		// Notes is the third child of the first group inside the toolbar's first child; a change
		// to that layout breaks this lookup.
		return ((ViewGroup) ((ViewGroup) bottom.getChildAt(0)).getChildAt(0)).getChildAt(2);
	}

	@Test
	public void bookmarksAddListGoToAndRemove() throws Exception {
		AppHost host = AppHost.launchApp();
		ViewerActivity reader = open(host, 3);
		AppHost.menuButton(reader, "Bookmarks");
		// Adding a bookmark on page 3 writes one row keyed by issue folder and 1-based page
		// number.
		BookmarkList.addbookmark.performClick();
		assertEquals(1, AppHost.count("select count(*) from Bookmarks where IssueFolderPath='AF201201' and PageNo=3"));
		ListView list = (ListView) AppHost.find(BookmarkList.searchlayout, ListView.class);
		View row = list.getAdapter().getView(0, null, list);
		// A row joins the page title and the issue title, for example Page Radar History - January
		// 2012.
		assertEquals("Page Radar History - January 2012", ((android.widget.TextView) row.findViewById(R.id.text)).getText().toString());

		// Moving to the cover first makes the jump from the row click visible in the label.
		ViewerActivityController.iContoller.goToPage(0);
		list.performItemClick(row, 0, 0);
		assertEquals("Page Radar History/4", page());
		row.findViewById(R.id.bookmark_remove).performClick();
		// Remove on the row deletes it, leaving the Bookmarks table empty.
		assertEquals(0, AppHost.count("select count(*) from Bookmarks"));
	}

	@Test
	public void notesSaveListEditAndDelete() throws Exception {
		AppHost host = AppHost.launchApp();
		ViewerActivity reader = open(host, 2);
		notesButton(reader).performClick();
		// Notes opens the note panel for the current page, page 2 here.
		assertEquals(View.VISIBLE, AddNotesLayout.addNoteslayout.getVisibility());
		AddNotesLayout.ed.setText("Read the radar story");
		AddNotesLayout.save_btn.performClick();
		assertEquals(1, AppHost.count("select count(*) from UserNotes where PageNo=2 and Note='Read the radar story'"));
		// Saving stores the note with its page and shows the list holding that one note.
		assertEquals(View.VISIBLE, AddNotesLayout.noteList.getVisibility());
		assertEquals(1, AddNotesLayout.noteList.getAdapter().getCount());

		// Picking a row loads its text into the editor, and saving then updates that note. The
		// single delete below leaving the table empty shows that no second row was added.
		AddNotesLayout.noteList.performItemClick(null, 0, 0);
		assertEquals("Read the radar story", AddNotesLayout.ed.getText().toString());
		AddNotesLayout.ed.setText("Read it twice");
		AddNotesLayout.save_btn.performClick();
		assertEquals(1, AppHost.count("select count(*) from UserNotes where PageNo=2 and Note='Read it twice'"));
		AddNotesLayout.noteList.performItemClick(null, 0, 0);
		// Delete removes the picked note.
		AddNotesLayout.delete_btn.performClick();
		assertEquals(0, AppHost.count("select count(*) from UserNotes"));

		// goToPage(2) is page 3, so this note is stored with PageNo 3.
		ViewerActivityController.iContoller.goToPage(2);
		notesButton(reader).performClick();
		AddNotesLayout.ed.setText("Radar history");
		AddNotesLayout.save_btn.performClick();
		assertEquals(1, AppHost.count("select count(*) from UserNotes where PageNo=3 and Note='Radar history'"));

		// a note saved on page 2 with no row picked, then Delete on page 3: page 3's note goes
		ViewerActivityController.iContoller.goToPage(1);
		notesButton(reader).performClick();
		AddNotesLayout.ed.setText("Contents first");
		AddNotesLayout.save_btn.performClick();
		ViewerActivityController.iContoller.goToPage(2);
		// Delete is pressed after goToPage(2) without reopening the panel or picking a row.
		AddNotesLayout.delete_btn.performClick();
		assertEquals(0, AppHost.count("select count(*) from UserNotes where PageNo=3"));
		// The page 2 note just saved remains.
		assertEquals(1, AppHost.count("select count(*) from UserNotes where PageNo=2"));
	}

	@Test
	@Config(qualifiers = "xlarge-port-hdpi")
	public void notesOnTheSamePageOfTwoIssuesAreKeptApartAndListedReadably() throws Exception {
		// At hdpi density, notes on the same page number of two issues are kept as two rows, and
		// the note list's rows still get nonzero text sizes.
		AppHost host = AppHost.launchApp();
		open(host, 2);
		notesButton(ViewerActivity.act).performClick();
		AddNotesLayout.ed.setText("January's contents");
		AddNotesLayout.save_btn.performClick();
		// The library button leads back to the shelf, where the first tap on January 2013 starts
		// its download.
		AppHost.find(ViewerActivity.act.getWindow().getDecorView(), android.widget.ImageView.class).performClick();
		SylenexGridActivity shelf = host.await(SylenexGridActivity.class, 10);
		AppHost.tapCover(shelf, "January 2013");
		// Two downloaded issues in IssueInfo means January 2013 is ready, so the second tap opens
		// it.
		host.runUntil(() -> AppHost.count("select count(*) from IssueInfo where Isdownloaded=1") == 2, 30);
		AppHost.tapCover(shelf, "January 2013");
		ViewerActivity reader = host.await(ViewerActivity.class, 10);
		host.runUntil(() -> false, 1);
		ViewerActivityController.iContoller.goToPage(1);
		notesButton(reader).performClick();
		AddNotesLayout.ed.setText("Drones");
		AddNotesLayout.save_btn.performClick();
		// One note per issue on page 2 gives two rows with PageNo 2.
		assertEquals(2, AppHost.count("select count(*) from UserNotes where PageNo=2"));

		ListView list = AddNotesLayout.noteList;
		View row = list.getAdapter().getView(0, null, list);
		assertTrue(((android.widget.TextView) row.findViewById(R.id.page_title)).getTextSize() > 0);
		assertTrue(((android.widget.TextView) row.findViewById(R.id.noteText)).getTextSize() > 0);
	}

	@Test
	public void shareHandsThePageLinkToMailTwitterAndFacebook() throws Exception {
		AppHost host = AppHost.launchApp();
		ViewerActivity reader = open(host, 2);
		AppHost.menuButton(reader, "Share");
		AppHost.choose(ShareList.menulayout, "Share Page");
		assertEquals(View.VISIBLE, ShareControl.mainlayout.getVisibility());
		// The shared link ends with the issue folder and the 1-based page number, 2.
		String link = "http://online.readerapp.example/Search/1207/AF201201/2";
		assertEquals(link, ViewerActivity.getTwitterUrl());

		// Views 3016, 3015 and 18 of the share panel start mail, Twitter and Facebook in turn;
		// each started intent is read back from the shadow activity.
		ShareControl.mainlayout.findViewById(3016).performClick();
		Intent chooser = shadowOf(reader).getNextStartedActivity();
		// Mail goes through a chooser whose EXTRA_INTENT is the ACTION_SEND intent carrying the
		// link in its text.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains(link));
		ShareControl.mainlayout.findViewById(3015).performClick();
		// Twitter gets the link URL-encoded in the tweet intent's text parameter, as
		// Twitt.shareToTwitter builds it.
		assertTrue(shadowOf(reader).getNextStartedActivity().getDataString().startsWith("https://twitter.com/intent/tweet?text=http%3A%2F%2Fonline.readerapp.example"));
		ShareControl.mainlayout.findViewById(18).performClick();
		assertTrue(shadowOf(reader).getNextStartedActivity().getDataString().contains("sharer.php?u=http%3A%2F%2Fonline.readerapp.example"));
	}

	@Test
	public void pageLinksOpenByTheirType() throws Exception {
		AppHost host = AppHost.launchApp();
		ViewerActivity reader = open(host, 2);
		// On page 2 the link near the top opens the HTML popup on the issue's contents page.
		tapPage(100, 150);
		assertEquals(View.VISIBLE, HtmlPopup.helpPopupLayout.getVisibility());
		assertTrue(shadowOf((WebView) HtmlPopup.WB).getLastLoadedUrl().endsWith("/Pages/AF201201/html/contents.html?osid=2"));
		// jumpPage is called directly, as the popup's script would call it, and the reader moves
		// to Pilot Training.
		ViewerActivity.htmlPopup.myJavaScriptInterface.jumpPage("1");
		assertEquals("Page Pilot Training/4", page());

		ViewerActivityController.iContoller.goToPage(1);
		// The lower link on page 2 starts a screen that receives the external URL in extra
		// ext_url.
		tapPage(100, 350);
		assertEquals("http://online.publisher.example/pages/radar.html",
				shadowOf(reader).getNextStartedActivity().getStringExtra("ext_url"));

		// On page 3, the top link opens the slide show and the lower link opens the web frame.
		ViewerActivityController.iContoller.goToPage(2);
		tapPage(100, 150);
		assertTrue(shadowOf((WebView) HtmlSlideShow.WB).getLastLoadedUrl().endsWith("/Pages/AF201201/html/slides.html"));
		tapPage(100, 550);
		assertEquals("http://online.publisher.example/pages/radar.html", shadowOf((WebView) IframePopup.WB).getLastLoadedUrl());
		// opened again, the slide show and the web frame each keep a single web view
		tapPage(100, 150);
		tapPage(100, 550);
		// One view of each exact class after two openings shows that reopening does not stack a
		// new web view in the window.
		assertEquals(1, count(reader.getWindow().getDecorView(), HTML5WebView.class));
		assertEquals(1, count(reader.getWindow().getDecorView(), HTML5WebViewForIFrame.class));

		// the slide show's page closes its video, through the bridge's own thread
		HtmlSlideShow.MyJavaScriptInterface slides = (HtmlSlideShow.MyJavaScriptInterface) shadowOf((WebView) HtmlSlideShow.WB)
				.getJavascriptInterface("AndroidFunction");
		// closeVideoPopup runs on a plain thread, as a JavaScript bridge call would. runUntil then
		// lets the work it posts to the main thread finish before both web views are checked to
		// still hold their pages.
		Thread bridge = new Thread(slides::closeVideoPopup);
		bridge.start();
		bridge.join();
		host.runUntil(() -> false, 1);
		assertTrue(shadowOf((WebView) HtmlSlideShow.WB).getLastLoadedUrl().endsWith("/Pages/AF201201/html/slides.html"));
		assertTrue(shadowOf((WebView) HtmlPopup.WB).getLastLoadedUrl().endsWith("/Pages/AF201201/html/contents.html?osid=2"));
	}

	// the views under root of exactly the class
	static int count(View root, Class<?> cls) {
		// Only an exact class match counts; a subclass instance adds nothing.
		int n = root.getClass() == cls ? 1 : 0;
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++)
			n += count(((ViewGroup) root).getChildAt(i), cls);
		return n;
	}

	@Test
	public void videosPlayFromTheServersMediaPath() throws Exception {
		AppHost host = AppHost.launchApp();
		ViewerActivity reader = open(host, 4);
		// left before the video plays
		tapPage(100, 150);
		// The first player is closed at once, and a second tap on the same link must still open a
		// new one.
		host.await(VideoActivityForNonHtml.class, 10).finish();
		tapPage(100, 150);
		VideoActivityForNonHtml player = host.await(VideoActivityForNonHtml.class, 10);
		VideoView video = (VideoView) player.findViewById(R.id.myvideoview);
		assertEquals("http://online.publisher.example/media/AF201201/video_1/prog_index.m3u8", shadowOf(video).getVideoURIString());
		video.seekTo(500); // the device plays it
		// Once playback is under way, the page view's loading dialog dialog1 has to close within
		// 10 seconds.
		host.runUntil(() -> !org.melrodex.ui.viewer.viewers.SurfaceView.dialog1.isShowing(), 10);
		assertTrue(!org.melrodex.ui.viewer.viewers.SurfaceView.dialog1.isShowing());
		player.finish();

		// The lower link on page 4 opens the HTML popup; storeUrl and closeVideoPopup1 then act as
		// its script would, which starts VideoDemo.
		tapPage(100, 550);
		ViewerActivity.htmlPopup.myJavaScriptInterface.storeUrl("http://online.publisher.example/media/AF201201/video_1/prog_index.m3u8");
		ViewerActivity.htmlPopup.myJavaScriptInterface.closeVideoPopup1();
		VideoDemo demo = host.await(VideoDemo.class, 10);
		// VideoDemo plays the stored URL with _android added to the video folder's name, so
		// video_1 becomes video_1_android.
		assertEquals("http://online.publisher.example/media/AF201201/video_1_android/prog_index.m3u8",
				shadowOf((VideoView) demo.findViewById(R.id.myvideoview)).getVideoURIString());
		// the stream fails: the player's own error is left, not the loading dialog
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The latest dialog before the error is the loading one, and the error callback dismisses
		// it.
		shadowOf((VideoView) demo.findViewById(R.id.myvideoview)).getOnErrorListener().onError(null, 1, 0);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
