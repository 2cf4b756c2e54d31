package org.sylenex.com.library.core;

public class OuterSearchList {
	public static SearchInfo tempSearch = new SearchInfo();
	public static boolean deletedIssueSearch;

	public void searchRecords(String text) {
	}
}
