package org.melrodex.ui.viewer.views;

import android.view.View;

/**
 * Shows and hides the viewer's panels at once, without animation. A panel that was never built
 * (null) is left alone.
 */
public class ViewEffects {

	public static void toggleControlsWithoutAnimation(View view) {
		if (view != null)
			view.setVisibility(view.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	public static void hideWithoutAnimation(View view) {
		if (view != null)
			view.setVisibility(View.GONE);
	}
}
