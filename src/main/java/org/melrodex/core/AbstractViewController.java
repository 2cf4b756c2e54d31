package org.melrodex.core;

import android.app.Dialog;

public abstract class AbstractViewController {
	public static Dialog dialog;
	public static int LinkTypeRef;
	public static float zoomf = 1.0f;
}
