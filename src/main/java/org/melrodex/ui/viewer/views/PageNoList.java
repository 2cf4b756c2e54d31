package org.melrodex.ui.viewer.views;

import android.widget.RelativeLayout;

import java.util.Vector;

public class PageNoList {
	public static RelativeLayout pageNolayout;
	public static Vector<PageNoHolder> data = new Vector<PageNoHolder>();

	public static class PageNoHolder {
		public int mPageNo;
		public String mPageTitle;
	}
}
