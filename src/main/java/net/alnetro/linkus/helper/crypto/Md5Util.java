package net.alnetro.linkus.helper.crypto;

import java.security.MessageDigest;

import net.alnetro.linkus.helper.download.FileHashUtil;

public final class Md5Util {

	/**
	 * Hex MD5 of the string's UTF-8 bytes, lower case.
	 */
	public static String md5(String str) throws Exception {
		// Each call gets its own MessageDigest, so concurrent calls share no digest state.
		MessageDigest messageDigest = MessageDigest.getInstance("MD5");
		return FileHashUtil.bytesToHex(messageDigest.digest(str.getBytes("UTF-8")));
	}
}
