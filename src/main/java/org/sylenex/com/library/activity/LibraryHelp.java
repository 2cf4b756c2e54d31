/*
 * Shows fixed help text describing the shelf's menu and help entries, on a white background with
 * black text, inside a scroll view.
 */
package org.sylenex.com.library.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * How to use the library, shown from the Help entries of the shelf's lists.
 */
public class LibraryHelp extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setPadding(20, 20, 20, 20);
		text.setTextColor(Color.BLACK);
		text.setBackgroundColor(Color.WHITE);
		text.setText("Library Help\n\n"
				+ "Tap a cover to download an issue; tap it again to read it.\n\n"
				+ "Menu: Archives shows the issues of one year, Sync fetches new issues, Search finds "
				+ "issues and pages, Download and Delete list the issues to fetch or remove, Store "
				+ "sells single issues and subscriptions.\n\n"
				+ "Help: Settings turns the error log on or off, Account adds accounts and changes "
				+ "passwords, Contact Help Desk sends us a message.");
		// The text is wrapped in a ScrollView so the whole message can be read on screens too
		// short to hold it.
		ScrollView scroll = new ScrollView(this);
		scroll.addView(text);
		setContentView(scroll);
	}
}
