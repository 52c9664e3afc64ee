package com.cyleza.http;

import android.util.Base64;

/**
 * Plain Base64 of a byte array, on one line (the result goes into JSON bodies and signatures).
 */
public class Base64Encoder {

	public static char[] encode(byte[] data) {
		// NO_WRAP leaves out the line breaks that DEFAULT inserts every 76 characters.
		return Base64.encodeToString(data, Base64.NO_WRAP).toCharArray();
	}
}
