package org.sylenex.com.library.account;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.Vector;

import org.sylenex.com.library.activity.SylenexGridActivity;

public class AccountAdapter extends BaseAdapter {
	public static int[] myIntArray = new int[100];
	Vector<AccountList.AccountHolder> data;

	public AccountAdapter(SylenexGridActivity act, Vector<AccountList.AccountHolder> data) {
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
