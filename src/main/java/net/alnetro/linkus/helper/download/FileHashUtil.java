/*
 * Computes a file's MD5 digest by streaming it through MessageDigest in 2048-byte chunks and
 * renders the 16-byte result as 32 lowercase hex characters through bytesToHex.
 */
package net.alnetro.linkus.helper.download;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public final class FileHashUtil {

    /**
     * 计算文件MD5值，文件不存在时返回空字符串
     */
    public static String computeFileMd5(String filePath) throws Exception {
        String strResult = "";
        File file = new File(filePath);
        // A path that does not exist gives back the initial empty string instead of throwing.
        if (file.exists()) {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(file);
            byte[] buffer = new byte[2048];
            int length = -1;
            while ((length = in.read(buffer)) != -1) {
                messageDigest.update(buffer, 0, length);
            }
            in.close();
            byte[] bytes = messageDigest.digest();
            strResult = bytesToHex(bytes);
        }
        return strResult;
    }

    public static String bytesToHex(byte[] bytes) {
        // Each byte becomes two characters, high nibble first, so a 16-byte MD5 digest yields 32
        // characters.
        char[] hexChars = new char[bytes.length * 2];
        char[] digits = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        int v;
        int i = 0;
        for (byte aByte : bytes) {
            // Masking with 0xff turns a signed byte such as -1 into 255, so the high nibble is 0xf
            // and the pair reads "ff" rather than indexing with a negative value.
            v = aByte & 0xff;
            hexChars[i++] = digits[v >>> 4 & 0xF];
            hexChars[i++] = digits[v & 0xF];
        }
        return new String(hexChars);
    }
}
