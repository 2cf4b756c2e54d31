package org.sylenex.com.library.core;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;

public class ParseIssuePlists {
	public String IssueId;

	public ParseIssuePlists(Activity act) {
	}

	public ParseIssuePlists(Activity act, String path, String issueId) {
	}

	public ParseIssuePlists(Activity act, SQLiteDatabase db) {
	}

	public void createDatabase() {
	}

	public void parsePubInfo() {
	}

	public void parseCoverPlist() {
	}

	public void updateParseCoverPlistData(String path) {
	}

	public void parserConsumerList() {
	}

	public void parseIssueInfoPlist(String path) {
	}

	public void updateDBForStore() {
	}

	public void parseStorePlist(String path) {
	}
}
