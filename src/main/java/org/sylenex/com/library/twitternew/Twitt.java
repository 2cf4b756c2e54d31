package org.sylenex.com.library.twitternew;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Shares text on Twitter: hands it to Twitter's share page, where the user signs in and posts.
 */
public class Twitt {
	Activity act;

	public Twitt(Activity act, String consumerKey, String consumerSecret) {
		this.act = act;
	}

	public void shareToTwitter(String text) {
		act.startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://twitter.com/intent/tweet?text=" + Uri.encode(text.trim()))));
	}
}
