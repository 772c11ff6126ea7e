/*
 * Both methods delegate to android.util.Base64, so encodeBytes output always decodes back: every 3
 * input bytes become 4 characters, and a single trailing byte becomes two characters plus "==".
 */
package com.rallerel.common.util;

/**
 * Standard Base64 (RFC 4648 alphabet, with padding).
 */
public class Base64 {

	/**
	 * Decodes s; characters outside the alphabet, such as line breaks, are skipped.
	 */
	public static byte[] decode(String s) {
		return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
	}

	/**
	 * Encodes b on one line, without line breaks.
	 */
	public static String encodeBytes(byte[] b) {
		return android.util.Base64.encodeToString(b, android.util.Base64.NO_WRAP);
	}
}
