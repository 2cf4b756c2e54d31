package org.melrodex.ui.viewer.viewers;

import android.app.Dialog;

public class SurfaceView {
	public static Dialog dialog1;
	public static int LinkTypeRef;
	public static int statusBarHeight;
}
