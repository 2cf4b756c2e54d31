package org.sylenex.com.library.core;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.Vector;

import org.sylenex.com.library.activity.SylenexGridActivity;

public class DeleteAdapter extends BaseAdapter {
	Vector<DeleteList.DeleteListHolder> data;

	public DeleteAdapter(SylenexGridActivity act, Vector<DeleteList.DeleteListHolder> data) {
		this.data = data;
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		return convertView;
	}
}
