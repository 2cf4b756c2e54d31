package org.sylenex.com.library.store;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import org.sylenex.com.library.activity.FastBitmapDrawable;

public class StoreBooksAdapter extends BaseAdapter {
	public StoreBooksAdapter(StoreGridActivity act) {
	}

	FastBitmapDrawable getDefaultCover() {
		return null;
	}

	public int getCount() {
		return 0;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		return convertView;
	}
}
