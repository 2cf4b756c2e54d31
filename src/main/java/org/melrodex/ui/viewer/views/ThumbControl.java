package org.melrodex.ui.viewer.views;

import android.widget.RelativeLayout;

public class ThumbControl {
	public static RelativeLayout mainlayout;

	public static class ThumbHolder {
		public int mPageNo;
		public String mFileNameStr, mPageTitle;
	}
}
