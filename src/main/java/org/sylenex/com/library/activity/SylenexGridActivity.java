package org.sylenex.com.library.activity;

import android.app.Activity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.sylenex.com.library.core.OuterSearchList;

public class SylenexGridActivity extends Activity {
	public static SylenexGridActivity mShelvesActivity;
	public static RelativeLayout year;
	public static TextView yearText;
	public static String currentYearSelected = "All";
	public static boolean helpPopupflag, helpflag, menuflag, yearflag;
	public static int popupWidth, popupHeight, android_version;
	public static OuterSearchList searchList;

	int getScrollState() {
		return 0;
	}

	boolean isPendingCoversUpdate() {
		return false;
	}

	public void onView(String folder, String cover, String title) {
	}

	public void setupViews() {
	}

	public static void hideAllLists() {
	}

	public static void removeAllViews() {
	}

	public static void showYearList(int show) {
	}

	public static void showDeleteList(int show) {
	}

	public static void showDownloadList(int show) {
	}

	public static void showSearchList(int show) {
	}

	public static void callAccountList(int show) {
	}

	public static void toogleNotification(boolean on) {
	}
}
