/*
 * Launches the main activity through Robolectric on an xhdpi screen and checks the static layout
 * sizes it derives from resources, then that it hands over to AppInstaller and finishes itself.
 */
package org.sylenex.com.library.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	// at 320 dpi (scale 2) each size v becomes 2v - v/2 when that is larger; the store width 2v
	@Test
	@Config(qualifiers = "xhdpi")
	public void launchSizesFromResourcesAndHandsOverToInstaller() {
		// setup() takes the activity through create, start and resume, so everything main does on
		// launch has happened before the sizes are read.
		main m = Robolectric.buildActivity(main.class, new Intent(Intent.ACTION_MAIN)).setup().get();

		assertEquals(150, main.coverWidth);
		assertEquals(210, main.coverHeight);
		assertEquals(30, main.labelWidth);
		assertEquals(10, main.topPadding);
		assertEquals(195, main.divFactor);
		assertEquals(10, main.heightDiff);
		assertEquals(23, main.storeTopMargin);
		assertEquals(180, main.storeBottomMargin);
		assertEquals(400, main.storeLayoutWidth);
		assertEquals(60, main.topMargin);
		assertEquals(150, main.share_mrg);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AppInstaller.class.getName(), next.getComponent().getClassName());
		assertTrue(m.isFinishing());
	}
}
