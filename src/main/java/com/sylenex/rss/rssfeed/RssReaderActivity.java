/*
 * Shows a list of RSS feed items and opens a tapped item's link in an in-app browser screen. On
 * creation it makes the back image close the screen. If Utility.determineConnectivity reports a
 * connection, it starts an RssFeedAsyncTask for Utility.url, with this activity as the listener.
 * Results come back through onTaskComplete, which binds them to the list. With no connection, only
 * a toast appears and the list stays empty.
 */
package com.sylenex.rss.rssfeed;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.sylenex.rss.Utility.Utility;
import com.sylenex.rss.adapter.RssReaderListAdapter;
import com.sylenex.rss.data.AsyncTaskCompletionListener;
import com.sylenex.rss.data.RssFeedStructure;
import com.sylenex.rss.network.RssFeedAsyncTask;

import java.util.List;

import org.melrodex.ui.viewer.views.ExternalBrowser;
import org.sylenex.com.library.R;

public class RssReaderActivity extends Activity implements AsyncTaskCompletionListener {
	ImageView back;
	Uri uri;
	private ListView listview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rss_reader);
		back = (ImageView) findViewById(R.id.digi_mem);
		listview = (ListView) findViewById(R.id.rssfeed_listview);

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
									long arg3) {
				// The tapped position indexes the adapter's static imageAndTexts1 list, so the
				// link comes from that list rather than from the AdapterView arguments.
				String external_Link = RssReaderListAdapter.imageAndTexts1
						.get(arg2).getUrl();
				Intent i = new Intent(getApplicationContext(),
						ExternalBrowser.class);
				i.putExtra("ext_url", ""+Uri.decode(external_Link));
				startActivity(i);
			}
		});

		if (Utility.determineConnectivity(this)) {
			new RssFeedAsyncTask(this).execute(Utility.url);
		} else {
			Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.i("onConfigurationChanged", "called");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true without inflating anything leaves the options menu with no items.
		return true;
	}

	@Override
	public void onTaskComplete(List<RssFeedStructure> result) {
		// Each completed load replaces the list's adapter instead of adding to the previous one.
		RssReaderListAdapter _adapter = new RssReaderListAdapter(this, result);
		listview.setAdapter(_adapter);
	}

}
