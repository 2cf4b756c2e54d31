package org.melrodex.core;

public class HScrollController extends AbstractViewController {
	public static int link_ldiff;
}
