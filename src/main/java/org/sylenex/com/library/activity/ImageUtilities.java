package org.sylenex.com.library.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

public class ImageUtilities {

	// the cover scaled to width by height, with a shadow along its right and bottom edges
	public static Bitmap createBookCover(Bitmap bitmap, int width, int height) {
		return createBookCover(bitmap, width, height, false);
	}

	// as above; clipShadow leaves the shadow out
	public static Bitmap createBookCover(Bitmap bitmap, int width, int height, boolean clipShadow) {
		int shadow = clipShadow ? 0 : 3;
		Bitmap cover = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(cover);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		if (shadow > 0) {
			paint.setColor(Color.argb(90, 0, 0, 0));
			canvas.drawRect(shadow, shadow, width, height, paint);
		}
		canvas.drawBitmap(bitmap, null, new Rect(0, 0, width - shadow, height - shadow), paint);
		return cover;
	}
}
