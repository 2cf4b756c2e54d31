/*
 * Draws the one or two pages the controller hands it. Each page is fitted into an equal-width
 * column, and the first page's left edge is copied to the controllers' static fields. Taps first
 * look for a link row of LinkInfo under the finger, scaled from the issue's stored width to the
 * drawn page, and open it by type. Otherwise taps near an edge, and swipes, turn pages through the
 * current controller. Pages that the active search found get a yellow frame.
 */
package org.melrodex.ui.viewer.viewers;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;

import org.melrodex.core.AbstractViewController;
import org.melrodex.core.HScrollController;
import org.melrodex.core.SinglePageController;
import org.melrodex.droids.mupdf.codec.MuPdfPage;
import org.melrodex.ui.viewer.ViewerActivity;
import org.melrodex.ui.viewer.ViewerActivityController;
import org.melrodex.ui.viewer.views.ExternalBrowser;
import org.melrodex.ui.viewer.views.HtmlPopup;
import org.melrodex.ui.viewer.views.HtmlSlideShow;
import org.melrodex.ui.viewer.views.IframePopup;
import org.melrodex.ui.viewer.views.PageViewToolbarControls;
import org.melrodex.ui.viewer.views.VideoActivityForNonHtml;
import org.sylenex.com.library.SylenexApplication;

/**
 * The page view: draws the page, or two pages side by side, opens the page link tapped, and turns
 * pages on a swipe or a tap near its left or right edge. A page the search found has a yellow
 * frame. Links (table LinkInfo) are placed in the page's Width by Height of IssueInfo; their
 * LinkType is one of the LINK_ constants.
 */
public class SurfaceView extends View {
	/**
	 * Stored so the video loading dialog can be closed elsewhere; the same dialog also goes to
	 * AbstractViewController.dialog.
	 */
	public static Dialog dialog1; // the video dialog of the page link last opened
	public static int LinkTypeRef; // the type of the page link last tapped
	public static int statusBarHeight;
	public static final int LINK_WEB = 1, LINK_HTML = 2, LINK_SLIDESHOW = 3, LINK_HTML_VIDEO = 4,
			LINK_IFRAME = 5, LINK_VIDEO = 6;

	ViewerActivityController base;
	/**
	 * Starts empty so drawing and tap handling do nothing before the first showPages.
	 */
	MuPdfPage[] pages = new MuPdfPage[0];
	int first;
	/**
	 * Two slots, one for each page of a spread; entries stay null until the first layout.
	 */
	final Rect[] places = new Rect[2];
	final GestureDetector gestures;

	public SurfaceView(Context context, ViewerActivityController controller) {
		super(context);
		base = controller;
		setBackgroundColor(Color.DKGRAY);
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true on down is needed for the detector to report the later tap and
				// fling.
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				PageViewToolbarControls.hideAllPopups();
				// A link under the finger takes precedence over turning the page.
				if (tapLink(e.getX(), e.getY()))
					return true;
				// Only the outer fifth on each side turns pages; with a width of 1000, x above 800
				// goes forward and x below 200 goes back.
				if (e.getX() > getWidth() * 0.8f)
					ViewerActivityController.iContoller.nextPage();
				else if (e.getX() < getWidth() * 0.2f)
					ViewerActivityController.iContoller.prevPage();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				// A leftward swipe (negative vx) goes forward; any other fling, including a
				// vertical one with vx of 0, goes back.
				if (vx < 0)
					ViewerActivityController.iContoller.nextPage();
				else
					ViewerActivityController.iContoller.prevPage();
				return true;
			}
		});
	}

	public void showPages(int first, MuPdfPage... pages) {
		this.first = first;
		this.pages = pages;
		layoutPages();
		invalidate();
	}

	// places the pages shown side by side in the view
	void layoutPages() {
		// Before the view is measured its width is 0; onSizeChanged repeats the layout once the
		// size is known.
		if (pages.length == 0 || getWidth() == 0)
			return;
		// Columns split the width evenly; with 1200 pixels and two pages, each column is 600 wide
		// and the second starts at x 600.
		int w = getWidth() / pages.length;
		for (int i = 0; i < pages.length; i++)
			places[i] = pages[i].place(i * w, 0, w, getHeight());
		// Both controllers get the left edge of the first drawn page, whichever one is active.
		SinglePageController.width_delta = places[0].left;
		HScrollController.link_ldiff = places[0].left;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		layoutPages();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Paint frame = new Paint();
		frame.setStyle(Paint.Style.STROKE);
		frame.setStrokeWidth(6);
		frame.setColor(Color.YELLOW);
		// Stops at a null place, so nothing is drawn until layoutPages has run.
		for (int i = 0; i < pages.length && places[i] != null; i++) {
			pages[i].render(canvas, places[i]);
			// first + i is the page's index from 0, which is what isFound expects.
			if (base.isFound(first + i))
				canvas.drawRect(places[i], frame);
		}
	}

	// opens the link under x, y, if any
	boolean tapLink(float x, float y) {
		for (int i = 0; i < pages.length; i++) {
			Rect place = places[i];
			if (place == null || !place.contains((int) x, (int) y))
				continue;
			String folder = ViewerActivity.pdfFolderName;
			SQLiteDatabase db = SylenexApplication.openDatabase();
			Cursor size = db.rawQuery("select Width from IssueInfo where IssueFolderPath=?", new String[] { folder });
			// The scale maps the issue's stored page width to the drawn width; for example, 600
			// drawn pixels over Width 1200 gives 0.5, and a missing row or a width of 0 gives 1.
			float scale = size.moveToFirst() && size.getInt(0) > 0 ? place.width() / (float) size.getInt(0) : 1;
			size.close();
			Cursor c = db.rawQuery("select LinkType, X, Y, Width, Height, Link from LinkInfo where IssueFolderPath=? and PageNo=?",
					new String[] { folder, "" + (first + i + 1) });
			Rect hit = null;
			int type = 0;
			String link = null;
			// The first link whose rectangle holds the tap wins and ends the scan.
			while (hit == null && c.moveToNext()) {
				// For example, at scale 0.5 with place.left 600, a link with X 100 and width 300
				// spans x 650 to 800 on screen.
				Rect r = new Rect((int) (place.left + c.getInt(1) * scale), (int) (place.top + c.getInt(2) * scale),
						(int) (place.left + (c.getInt(1) + c.getInt(3)) * scale), (int) (place.top + (c.getInt(2) + c.getInt(4)) * scale));
				if (r.contains((int) x, (int) y)) {
					hit = r;
					type = c.getInt(0);
					link = c.getString(5);
				}
			}
			c.close();
			SylenexApplication.closeDatabase(db);
			if (hit != null) {
				openLink(type, link, hit, i + 1);
				return true;
			}
		}
		return false;
	}

	// opens a link by its type; position is 1 for the left (or only) page, 2 for the right one
	void openLink(int type, String link, Rect r, int position) {
		LinkTypeRef = type;
		AbstractViewController.LinkTypeRef = type;
		Activity act = ViewerActivity.act;
		// Link files are looked up relative to the folder that holds the issue's PDF.
		String file = new File(act.getIntent().getData().getPath()).getParent() + "/" + link;
		int height = getHeight() / 2;
		// HTML links open in a popup that reaches half the view's height, anchored at the link's
		// top-left corner.
		if (type == LINK_HTML || type == LINK_HTML_VIDEO) {
			ViewerActivity.htmlPopup = new HtmlPopup(act);
			ViewerActivity.htmlPopup.setCord(r.left, r.top);
			ViewerActivity.htmlPopup.createHtmlPopup(r.left, r.top, r.right, height, position, file);
		} else if (type == LINK_SLIDESHOW) {
			new HtmlSlideShow(act).createHtmlPopup(r.left, r.top, r.width(), r.height(), position, "file://" + file);
		} else if (type == LINK_IFRAME) {
			new IframePopup(act).createHtmlPopup(r.left, r.top, r.width(), r.height(), position, link);
		} else if (type == LINK_VIDEO) {
			// The loading dialog is shown before the video activity starts, so that activity can
			// dismiss it.
			dialog1 = ProgressDialog.show(act, "", "Loading video...", true);
			AbstractViewController.dialog = dialog1;
			act.startActivity(new Intent(act, VideoActivityForNonHtml.class).putExtra("video_url", link));
		} else {
			act.startActivity(new Intent(act, ExternalBrowser.class).putExtra("ext_url", link));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestures.onTouchEvent(event);
	}
}
