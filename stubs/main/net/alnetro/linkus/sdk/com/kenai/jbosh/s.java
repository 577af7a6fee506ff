package net.alnetro.linkus.sdk.com.kenai.jbosh;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in for the digest helper inside the SDK's shaded (and renamed) jbosh: lower-case hex MD5
 * of the UTF-8 bytes. HttpManagerImpl signs requests with it: s.a(timestamp + s.a(password)).
 */
public final class s {
	public static String a(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
