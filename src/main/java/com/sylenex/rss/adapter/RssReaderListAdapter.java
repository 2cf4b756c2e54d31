package com.sylenex.rss.adapter;

import android.app.Activity;
import android.widget.ArrayAdapter;

import com.sylenex.rss.data.RssFeedStructure;

import java.util.List;

public class RssReaderListAdapter extends ArrayAdapter<RssFeedStructure> {
	public static List<RssFeedStructure> imageAndTexts1;

	public RssReaderListAdapter(Activity act, List<RssFeedStructure> list) {
		super(act, 0, list);
		imageAndTexts1 = list;
	}
}
