package com.sylenex.rss.network;

import android.os.AsyncTask;

import com.sylenex.rss.data.AsyncTaskCompletionListener;
import com.sylenex.rss.data.RssFeedStructure;

import java.util.List;

public class RssFeedAsyncTask extends AsyncTask<String, Void, List<RssFeedStructure>> {
	public RssFeedAsyncTask(AsyncTaskCompletionListener listener) {
	}

	protected List<RssFeedStructure> doInBackground(String... urls) {
		return null;
	}
}
