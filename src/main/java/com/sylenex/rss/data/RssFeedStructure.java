package com.sylenex.rss.data;

/**
 * One item of the news feed.
 */
public class RssFeedStructure {
	public String title = "", url = "", date = "", description = "";

	public String getUrl() {
		return url;
	}
}
