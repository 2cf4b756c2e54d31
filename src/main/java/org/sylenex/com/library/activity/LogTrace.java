/*
 * Shows one checkbox bound to the "logtrace" value in the "logtrace_settings" preferences, saving
 * each change as it happens.
 */
package org.sylenex.com.library.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 * Settings: switches the "logtrace" setting that CommonFunctions.CatchLog reads.
 */
public class LogTrace extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final SharedPreferences prefs = getSharedPreferences("logtrace_settings", MODE_PRIVATE);
		CheckBox logTrace = new CheckBox(this);
		logTrace.setText("Write the error log");
		// The value is stored as the string "true" or "false"; a missing value reads as "false",
		// so the box starts unchecked.
		logTrace.setChecked(prefs.getString("logtrace", "false").equals("true"));
		logTrace.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton button, boolean on) {
				// commit writes synchronously, so the new value is on disk before the next log
				// call reads it.
				prefs.edit().putString("logtrace", on ? "true" : "false").commit();
			}
		});
		setContentView(logTrace);
	}
}
