/*
 * Uses the DEFAULT flags; malformed input throws IllegalArgumentException from
 * android.util.Base64.
 */
package com.welretor.tools;

/**
 * Base64 text decoding without checked exceptions.
 */
public class Base64 {

	public static byte[] decode(String str) {
		return android.util.Base64.decode(str, android.util.Base64.DEFAULT);
	}
}
