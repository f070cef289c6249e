/*
 * A static helper with no instances: null input gives null, and so does any IOException from the
 * in-memory streams.
 */
package cn.org.bjca.anysign.android.R3.api.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DeflaterOutputStream;

/**
 * Packs the stroke text for Script.Data (Format "zip"): UTF-8, deflated, Base64 without wraps.
 */
public final class TextEncoder {

	private TextEncoder() {
	}

	public static String encode(String text) {
		if (text == null) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			DeflaterOutputStream zip = new DeflaterOutputStream(out);
			zip.write(text.getBytes("UTF-8"));
			// close() must come before toByteArray(), because only closing makes the deflater
			// write its final compressed block.
			zip.close();
			return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
		} catch (IOException e) {
			return null;
		}
	}
}
