package org.melrodex.core;

import org.melrodex.ui.viewer.ViewerActivity;
import org.melrodex.ui.viewer.ViewerActivityController;

/**
 * Two pages side by side, in landscape with PageMode 2. With pageZero 0 the first page stands
 * alone and spreads start at odd indexes; with pageZero 1 they start at even ones.
 */
public class HScrollController extends AbstractViewController {
	public static int link_ldiff; // left edge of the left page in the view

	public HScrollController(ViewerActivityController base) {
		super(base);
	}

	protected int viewStart(int index) {
		if (ViewerActivity.pageZero == 1)
			return index - index % 2;
		return index == 0 || index % 2 == 1 ? index : index - 1;
	}

	public int pagesShown(int first) {
		return ViewerActivity.pageZero == 0 && first == 0 ? 1 : 2;
	}
}
