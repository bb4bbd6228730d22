/*
 * URL-decodes the input as Shift_JIS, Base64-decodes that, and reads the bytes as UTF-16LE; null
 * returns an empty string.
 */
package jp.fenroria.maritime.ui.operations;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import jp.fenroria.maritime.AppCommon;

public class Decoder {

	private static final Charset charset = StandardCharsets.UTF_16LE;

	public static String decode(String str)
	{
		if (str == null)
		{
			return "";
		}
		String decoded = "";

		try {
			// Malformed % escapes throw IllegalArgumentException, which is not caught here.
			decoded = URLDecoder.decode(str, "Shift_JIS");
		} catch (UnsupportedEncodingException e) { Log.e(AppCommon.Tag, e.getMessage(), e); }

		// Invalid Base64 throws IllegalArgumentException to the caller.
		byte[] tmp = Base64.getDecoder().decode(decoded);

		return new String(tmp, charset);
	}
}
