/*
 * Binds a list of feed items to a list view and shows each item as one black text row of its
 * title, date and description on separate lines.
 */
package com.sylenex.rss.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sylenex.rss.data.RssFeedStructure;

import java.util.List;

/**
 * The news list: title, date and description of each item. imageAndTexts1 is the list bound to
 * the view.
 */
public class RssReaderListAdapter extends ArrayAdapter<RssFeedStructure> {
	/**
	 * The field is static, so it holds the list given to the adapter built most recently and is
	 * shared by every instance.
	 */
	public static List<RssFeedStructure> imageAndTexts1;

	public RssReaderListAdapter(Activity act, List<RssFeedStructure> list) {
		super(act, 0, list);
		imageAndTexts1 = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused only when it is a TextView; otherwise a new one is made.
		TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
		RssFeedStructure item = getItem(position);
		row.setPadding(12, 12, 12, 12);
		row.setTextColor(Color.BLACK);
		// Fields default to empty strings, so a missing title, date or description leaves a blank
		// line rather than the word null.
		row.setText(item.title + "\n" + item.date + "\n" + item.description);
		return row;
	}
}
