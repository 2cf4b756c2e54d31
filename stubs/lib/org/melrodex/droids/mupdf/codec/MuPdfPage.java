/*
 * Stand-in for the MuPDF page renderer: shows a page as the page image the zip carries,
 * scaled to fit the place it is given. viewWidth and viewHeight are the size of the page as last
 * placed.
 */
package org.melrodex.droids.mupdf.codec;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class MuPdfPage {
	public static int viewWidth, viewHeight;

	private final Bitmap image;

	public MuPdfPage(String imagePath) {
		image = BitmapFactory.decodeFile(imagePath);
	}

	// where the page goes centred in the box, keeping its shape
	public Rect place(int left, int top, int width, int height) {
		int w = width, h = height;
		if (image != null && image.getWidth() * height > image.getHeight() * width)
			h = width * image.getHeight() / image.getWidth();
		else if (image != null)
			w = height * image.getWidth() / image.getHeight();
		int x = left + (width - w) / 2, y = top + (height - h) / 2;
		viewWidth = w;
		viewHeight = h;
		return new Rect(x, y, x + w, y + h);
	}

	public void render(Canvas canvas, Rect place) {
		if (image != null)
			canvas.drawBitmap(image, null, place, new Paint(Paint.FILTER_BITMAP_FLAG));
	}
}
