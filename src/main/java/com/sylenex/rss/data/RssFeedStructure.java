package com.sylenex.rss.data;

public class RssFeedStructure {
	public String getUrl() {
		return "";
	}
}
