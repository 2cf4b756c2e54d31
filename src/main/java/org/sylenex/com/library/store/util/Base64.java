package org.sylenex.com.library.store.util;

public class Base64 {
	// Base64 on one line, as the purchase receipt travels
	public static String encode(byte[] b) {
		return android.util.Base64.encodeToString(b, android.util.Base64.NO_WRAP);
	}
}
