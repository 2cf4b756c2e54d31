/*
 * Callback contract through which a background feed load hands back its parsed feed items.
 */
package com.sylenex.rss.data;

import java.util.List;

public interface AsyncTaskCompletionListener {
	public void onTaskComplete(List<RssFeedStructure> results);
}
