/*
 * Encrypts a string with DES under a key built from a password and returns the ciphertext as
 * Base64 text, and decrypt reverses both steps, so decrypt(encrypt(s, p), p) gives back s. Any
 * failure is printed and reported as a null return rather than thrown.
 */
package net.alnetro.linkus.helper.crypto;

import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES Cipher.
 */

public final class DesCipher extends CipherBase {

    public static String encrypt(String srcData, String passwd) {
        String data = null;
        try {
            SecureRandom sr = new SecureRandom();
            // DESKeySpec uses the first 8 bytes of the password, taken in the platform default
            // charset; a password shorter than 8 bytes makes it throw, so the method returns null.
            DESKeySpec deskey = new DESKeySpec(passwd.getBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey key = keyFactory.generateSecret(deskey);
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.ENCRYPT_MODE, key, sr);

            byte rawData[] = cipher.doFinal(srcData.getBytes());

            // Base64.DEFAULT output wraps long lines and ends with a newline; decrypt decodes with
            // the same flag and accepts that form.
            data = Base64.encodeToString(rawData, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }

    public static String decrypt(String encryptedData, String passwd) {
        String result = null;
        try {
            byte[] rawData = Base64.decode(encryptedData, Base64.DEFAULT);

            SecureRandom sr = new SecureRandom();

            DESKeySpec deskey = new DESKeySpec(passwd.getBytes());

            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey key = keyFactory.generateSecret(deskey);

            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, key, sr);

            byte data[] = cipher.doFinal(rawData);

            result = new String(data);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
