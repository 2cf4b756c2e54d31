package org.melrodex.ui.viewer.views;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.Vector;

import org.melrodex.ui.viewer.ViewerActivity;
import org.melrodex.ui.viewer.ViewerActivityController;

/**
 * The thumbnail strip: the thumb/ images through ImageAdapter; tapping one goes to its page.
 */
public class ThumbControl extends LinearLayout implements AdapterView.OnItemClickListener {
	public static RelativeLayout mainlayout;

	public static class ThumbHolder {
		public int mPageNo;
		public String mFileNameStr, mPageTitle;
	}

	public ThumbControl(Context c, ViewerActivity act) {
		super(c);
		Vector<ThumbHolder> data = new Vector<ThumbHolder>();
		String fileNameStr = PageBottomToolbarControls.folderNameString;
		for (PageNoList.PageNoHolder page : PageNoList.data) {
			ThumbHolder thumb = new ThumbHolder();
			thumb.mPageNo = page.mPageNo;
			thumb.mPageTitle = page.mPageTitle;
			thumb.mFileNameStr = fileNameStr;
			data.add(thumb);
		}
		mainlayout = new RelativeLayout(c);
		mainlayout.setBackgroundColor(Color.argb(200, 0, 0, 0));
		Gallery strip = new Gallery(c);
		strip.setSpacing(10);
		strip.setAdapter(new ImageAdapter(c, ViewerActivity.pdfFolderName, data));
		strip.setOnItemClickListener(this);
		mainlayout.addView(strip, -1, -2);
		addView(mainlayout, -1, -2);
		mainlayout.setVisibility(GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		ViewEffects.hideWithoutAnimation(mainlayout);
		ViewerActivityController.iContoller.goToPage(pos);
	}
}
