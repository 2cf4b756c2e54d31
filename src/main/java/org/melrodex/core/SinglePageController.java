package org.melrodex.core;

public class SinglePageController extends AbstractViewController {
	public static int width_delta;
}
