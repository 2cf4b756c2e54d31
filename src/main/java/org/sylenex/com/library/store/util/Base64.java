package org.sylenex.com.library.store.util;

public class Base64 {
	public static String encode(byte[] b) {
		return "";
	}
}
