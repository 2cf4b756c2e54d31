package org.sylenex.com.library.core;

import android.app.Activity;

public class FreeSampleActivity extends Activity {
}
