package org.melrodex.ui.viewer.viewers;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import org.melrodex.core.HScrollController;
import org.melrodex.core.SinglePageController;
import org.melrodex.droids.mupdf.codec.MuPdfPage;
import org.melrodex.ui.viewer.ViewerActivityController;
import org.melrodex.ui.viewer.views.PageViewToolbarControls;

/**
 * The page view: draws the page, or two pages side by side, and turns pages on a swipe or a tap
 * near its left or right edge. A page the search found has a yellow frame.
 */
public class SurfaceView extends View {
	public static Dialog dialog1; // the video dialog of the page link last opened
	public static int LinkTypeRef; // the type of the page link last tapped
	public static int statusBarHeight;

	ViewerActivityController base;
	MuPdfPage[] pages = new MuPdfPage[0];
	int first;
	final Rect[] places = new Rect[2];
	final GestureDetector gestures;

	public SurfaceView(Context context, ViewerActivityController controller) {
		super(context);
		base = controller;
		setBackgroundColor(Color.DKGRAY);
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				PageViewToolbarControls.hideAllPopups();
				if (e.getX() > getWidth() * 0.8f)
					ViewerActivityController.iContoller.nextPage();
				else if (e.getX() < getWidth() * 0.2f)
					ViewerActivityController.iContoller.prevPage();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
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
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (pages.length == 0)
			return;
		int w = getWidth() / pages.length, h = getHeight();
		Paint frame = new Paint();
		frame.setStyle(Paint.Style.STROKE);
		frame.setStrokeWidth(6);
		frame.setColor(Color.YELLOW);
		for (int i = 0; i < pages.length; i++) {
			places[i] = pages[i].render(canvas, i * w, 0, w, h);
			if (base.isFound(first + i))
				canvas.drawRect(places[i], frame);
		}
		SinglePageController.width_delta = places[0] == null ? 0 : places[0].left;
		HScrollController.link_ldiff = places[0] == null ? 0 : places[0].left;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestures.onTouchEvent(event);
	}
}
