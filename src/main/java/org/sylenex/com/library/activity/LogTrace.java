package org.sylenex.com.library.activity;

import android.app.Activity;

public class LogTrace extends Activity {
}
