package org.sylenex.com.library.activity;

import android.util.Log;

import java.io.Closeable;
import java.io.IOException;

public class IOUtilities {

	// closes a stream that may be null, logging a failure
	public static void closeStream(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				Log.i("IOUtilities", "Could not close stream " + e);
			}
		}
	}
}
