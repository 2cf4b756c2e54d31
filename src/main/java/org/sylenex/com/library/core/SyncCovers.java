package org.sylenex.com.library.core;

import android.os.AsyncTask;

import org.sylenex.com.library.activity.SylenexGridActivity;

public class SyncCovers extends AsyncTask<String, Integer, String> {
	public SyncCovers(SylenexGridActivity act, String path, String sample) {
	}

	protected String doInBackground(String... params) {
		return null;
	}
}
