/*
 * Feeds DeleteList's rows, one per downloaded issue, showing each title with its page count.
 */
package org.sylenex.com.library.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Vector;

import org.sylenex.com.library.R;
import org.sylenex.com.library.activity.SylenexGridActivity;

/**
 * The rows of DeleteList: the title and page count of each downloaded issue.
 */
public class DeleteAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	Vector<DeleteList.DeleteListHolder> data;

	public DeleteAdapter(SylenexGridActivity act, Vector<DeleteList.DeleteListHolder> data) {
		mInflater = LayoutInflater.from(act);
		this.data = data;
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position).mIssueTitle;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused; year_adapter is inflated only when none is given.
		if (convertView == null)
			convertView = mInflater.inflate(R.layout.year_adapter, null);
		DeleteList.DeleteListHolder issue = data.get(position);
		((TextView) convertView.findViewById(R.id.textLine)).setText(issue.mIssueTitle + " (" + issue.mNOP + " pages)");
		return convertView;
	}
}
