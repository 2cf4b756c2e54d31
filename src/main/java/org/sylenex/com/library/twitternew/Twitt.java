package org.sylenex.com.library.twitternew;

import android.app.Activity;

public class Twitt {
	public Twitt(Activity act, String key, String secret) {
	}

	public void shareToTwitter(String text) {
	}
}
