/*
 * Runs the app from its launcher activity inside Robolectric and reports every activity the host
 * records: its class name, its visible texts, and a PNG of its window under target/screens. The
 * stub content server is started before the launch. The loop keeps stepping the host and prints
 * new screens as they appear. It stops once six seconds pass with no step doing work, then reports
 * an alert if one is still showing.
 */
package org.sylenex.com.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.sylenex.com.library.core.main;

import stubserver.ContentServer;

/**
 * The app's start: runs it from its launcher activity under Robolectric, which acts as its
 * Android host, and prints each screen it shows (PNGs under target/screens/).
 * Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void run() throws Exception {
		// The stub server is started first, ahead of anything the launched activity may request
		// from it.
		ContentServer.start();
		AppHost host = new AppHost();
		host.launch(main.class, new Intent(Intent.ACTION_MAIN));
		int shown = 0;
		// quietSince is the last time step() reported work. The loop ends 6000 ms after that. For
		// example, if steps stay busy until t=2s, the loop ends near t=8s.
		long quietSince = System.currentTimeMillis();
		while (System.currentTimeMillis() - quietSince < 6000) {
			if (host.step()) {
				quietSince = System.currentTimeMillis();
			} else {
				// Sleeping 50 ms while idle lets time pass for pending work without spinning.
				Thread.sleep(50);
			}
			// shown counts the screens already printed, so each screen is printed once, in the
			// order the host recorded it, with its index passed as n.
			for (; shown < host.screens.size(); shown++)
				show(host.screens.get(shown), shown);
		}
		// Only the most recent alert dialog is checked, and its message is printed only while it
		// is still showing.
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		if (alert != null && alert.isShowing())
			System.out.println("  alert: " + org.robolectric.Shadows.shadowOf(alert).getMessage());
	}

	private static void show(Activity a, int n) throws Exception {
		System.out.println("screen " + n + ": " + a.getClass().getName());
		for (String t : AppHost.texts(a))
			System.out.println("  " + t.replace('\n', ' '));
		View root = a.getWindow().getDecorView();
		// A window not yet laid out reports 0 for its width or height. In that case 480 by 800 is
		// used, so createBitmap gets a positive size.
		int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		// File names join the screen index and the activity's simple name, for example 0-main.png,
		// so an activity shown twice gets two files.
		FileOutputStream out = new FileOutputStream(new File(dir, n + "-" + a.getClass().getSimpleName() + ".png"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
