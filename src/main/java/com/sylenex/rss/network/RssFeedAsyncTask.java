/*
 * Downloads an RSS document off the main thread and reads it with a pull parser. Each item element
 * starts a new RssFeedStructure, and its title, link, pubDate and description child elements fill
 * that item's fields. The list goes to the listener on the main thread once the task finishes.
 */
package com.sylenex.rss.network;

import android.os.AsyncTask;
import android.util.Log;
import android.util.Xml;

import com.sylenex.rss.data.AsyncTaskCompletionListener;
import com.sylenex.rss.data.RssFeedStructure;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Fetches the RSS feed at the given url and hands its items to the listener.
 */
public class RssFeedAsyncTask extends AsyncTask<String, Void, List<RssFeedStructure>> {
	private AsyncTaskCompletionListener listener;

	public RssFeedAsyncTask(AsyncTaskCompletionListener listener) {
		this.listener = listener;
	}

	@Override
	protected List<RssFeedStructure> doInBackground(String... urls) {
		// The list is returned even when reading fails, so the listener gets an empty or partial
		// list rather than null.
		List<RssFeedStructure> items = new ArrayList<RssFeedStructure>();
		try {
			InputStream in = new URL(urls[0]).openStream();
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, null);
			// item stays null until the first item tag, so the channel's own title and link before
			// it are skipped.
			RssFeedStructure item = null;
			// Only start tags matter; text and end events are passed over until the end of the
			// document.
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event != XmlPullParser.START_TAG)
					continue;
				String tag = parser.getName();
				if (tag.equals("item")) {
					item = new RssFeedStructure();
					items.add(item);
				} else if (item != null && tag.equals("title")) {
					// nextText reads the element's text and moves the parser to its end tag.
					item.title = parser.nextText();
				} else if (item != null && tag.equals("link")) {
					item.url = parser.nextText();
				} else if (item != null && tag.equals("pubDate")) {
					item.date = parser.nextText();
				} else if (item != null && tag.equals("description")) {
					item.description = parser.nextText();
				}
			}
			in.close();
		} catch (Exception e) {
			// Any failure is only logged; items parsed before it are still returned.
			Log.i("RssFeedAsyncTask", "feed not read " + e);
		}
		return items;
	}

	@Override
	protected void onPostExecute(List<RssFeedStructure> result) {
		// onPostExecute runs on the UI thread, so the listener can update views directly.
		listener.onTaskComplete(result);
	}
}
