package org.jivesoftware.smack.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;

/**
 * Replacement for Smack 3.2.1's StringUtils, own code with the members Smack's own classes, the
 * SDK and the app call: JID parts, XML escaping, SHA-1, Base64 (and decodeBase64UTF8, which the
 * app uses for alarm texts) and random strings.
 */
public class StringUtils {
	private static final char[] ALPHANUM = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
	private static final SecureRandom random = new SecureRandom();

	/** "user@host/res" gives "user"; "" when there is no user part. */
	public static String parseName(String jid) {
		if (jid == null) {
			return null;
		}
		int at = jid.lastIndexOf('@');
		return at <= 0 ? "" : jid.substring(0, at);
	}

	/** "user@host/res" gives "host". */
	public static String parseServer(String jid) {
		if (jid == null) {
			return null;
		}
		int at = jid.lastIndexOf('@');
		if (at + 1 > jid.length()) {
			return "";
		}
		int slash = jid.indexOf('/');
		return slash > 0 && slash > at ? jid.substring(at + 1, slash) : jid.substring(at + 1);
	}

	/** "user@host/res" gives "res"; "" when there is none. */
	public static String parseResource(String jid) {
		if (jid == null) {
			return null;
		}
		int slash = jid.indexOf('/');
		return slash < 0 || slash + 1 > jid.length() ? "" : jid.substring(slash + 1);
	}

	/** "user@host/res" gives "user@host". */
	public static String parseBareAddress(String jid) {
		if (jid == null) {
			return null;
		}
		int slash = jid.indexOf('/');
		return slash < 0 ? jid : slash == 0 ? "" : jid.substring(0, slash);
	}

	public static String escapeForXML(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder out = new StringBuilder(text.length() + 16);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '<':
				out.append("&lt;");
				break;
			case '>':
				out.append("&gt;");
				break;
			case '&':
				out.append("&amp;");
				break;
			case '"':
				out.append("&quot;");
				break;
			case '\'':
				out.append("&apos;");
				break;
			default:
				out.append(c);
			}
		}
		return out.toString();
	}

	/** Lower-case hex SHA-1 of the UTF-8 text (the non-SASL login digest). */
	public static synchronized String hash(String data) {
		try {
			return encodeHex(MessageDigest.getInstance("SHA-1").digest(data.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String encodeHex(byte[] bytes) {
		StringBuilder hex = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return hex.toString();
	}

	public static String encodeBase64(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}

	/** Line breaks and other non-alphabet characters are skipped. */
	public static byte[] decodeBase64(String data) {
		return Base64.getMimeDecoder().decode(data);
	}

	/** The Base64 text decoded, read as UTF-8. */
	public static String decodeBase64UTF8(String data) {
		return new String(decodeBase64(data), StandardCharsets.UTF_8);
	}

	public static String randomString(int length) {
		if (length < 1) {
			return null;
		}
		char[] out = new char[length];
		for (int i = 0; i < length; i++) {
			out[i] = ALPHANUM[random.nextInt(ALPHANUM.length)];
		}
		return new String(out);
	}
}
