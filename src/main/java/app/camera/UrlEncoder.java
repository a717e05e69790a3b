/*
 * Percent-encodes text for URL query values. Letters, digits and - _ . * pass through, and a space
 * becomes %20. Every other run of characters is converted to bytes in the given encoding, and each
 * byte is written as % and two lowercase hex digits. The one-argument form uses UTF-8 from index 0
 * and returns the input unchanged if UTF-8 is unsupported.
 */
package app.camera;

import java.io.UnsupportedEncodingException;

public class UrlEncoder {
	public static final String encode(String text) {
		try {
			return encode(text, 0, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	/**
	 * For example, "a b/é" gives a%20b%2f%c3%a9. Output begins at from, so characters before it
	 * are dropped.
	 */
	public static final String encode(String text, int from, String encoding) throws UnsupportedEncodingException {
		int length = text.length();
		int start = from;
		int pos = from;
		StringBuffer buffer = new StringBuffer(length);
		while (true) {
			if (pos < length && isSafe(text.charAt(pos))) {
				++pos;
				continue;
			}

			buffer.append(text.substring(start, pos));
			if (pos >= length) {
				return buffer.toString();
			}

			if (text.charAt(pos) == ' ') {
				buffer.append("%20");
				++pos;
			} else {
				int unsafeStart = pos;
				char c;
				// The run stops at a space, so that space takes the %20 branch on the next pass.
				for (; pos < length && (c = text.charAt(pos)) != ' ' && !isSafe(c); ++pos) {
				}

				byte[] bytes = text.substring(unsafeStart, pos).getBytes(encoding);

				for (int index = 0; index < bytes.length; ++index) {
					buffer.append('%');
					// Two hex digits always: a byte below 16, such as a tab or a newline, gets a leading 0.
					if ((bytes[index] & 255) < 16) {
						buffer.append('0');
					}
					buffer.append(Integer.toHexString(bytes[index] & 255));
				}
			}

			start = pos;
		}
	}

	private static boolean isSafe(char c) {
		return c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9' || c == '-' || c == '_'
				|| c == '.' || c == '*';
	}

	private UrlEncoder() {
	}
}
