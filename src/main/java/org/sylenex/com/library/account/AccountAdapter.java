/*
 * Feeds AccountList's rows with the user name of each account and copies each row's consumer id
 * into a shared static array at the same index.
 */
package org.sylenex.com.library.account;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Vector;

import org.sylenex.com.library.R;
import org.sylenex.com.library.activity.SylenexGridActivity;

/**
 * The rows of AccountList. consumerIds holds the consumer id of each row, as AccountList reads it.
 */
public class AccountAdapter extends BaseAdapter {
	/**
	 * Static and fixed at 100 slots: rows past 100 are not recorded, and slots past the current
	 * list's size keep whatever an earlier adapter wrote.
	 */
	public static int[] consumerIds = new int[100];
	private LayoutInflater mInflater;
	Vector<AccountList.AccountHolder> data;

	public AccountAdapter(SylenexGridActivity act, Vector<AccountList.AccountHolder> data) {
		mInflater = LayoutInflater.from(act);
		this.data = data;
		for (int i = 0; i < data.size() && i < consumerIds.length; i++)
			consumerIds[i] = data.get(i).consumerID;
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position).u_name;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = mInflater.inflate(R.layout.year_adapter, null);
		((TextView) convertView.findViewById(R.id.textLine)).setText(data.get(position).u_name);
		return convertView;
	}
}
