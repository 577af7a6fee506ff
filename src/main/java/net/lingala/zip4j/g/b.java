/*
 * Little-endian conversions: eight bytes to a long, four bytes to an int from a DataInput or an
 * array, two bytes at an offset to an int, and chars to bytes. In each conversion, byte i is
 * masked with & 255 and shifted left by 8 × i bits.
 */
package net.lingala.zip4j.g;

import java.io.DataInput;
import java.io.IOException;

import net.lingala.zip4j.exception.ZipException;

public final class b {
    public static long a(byte[] bytes) {
        return (((((((0L | bytes[7] & 255) << 8 | bytes[6] & 255) << 8 | bytes[5] & 255) << 8 | bytes[4] & 255) << 8
                | bytes[3] & 255) << 8 | bytes[2] & 255) << 8 | bytes[1] & 255) << 8 | bytes[0] & 255;
    }

    public static int a(DataInput dataInput, byte[] buffer) throws ZipException {
        try {
            dataInput.readFully(buffer, 0, 4);
        } catch (IOException e) {
            throw new ZipException(e);
        }
        return buffer[0] & 255 | (buffer[1] & 255) << 8 | (buffer[2] & 255 | (buffer[3] & 255) << 8) << 16;
    }

    public static int a(byte[] buffer, int i) {
        // For example, bytes 0x34 then 0x12 give 0x1234.
        return (buffer[i] & 255) | ((buffer[i + 1] & 255) << 8);
    }

    public static int b(byte[] buffer) {
        return (((buffer[2] & 255) | ((buffer[3] & 255) << 8)) << 16) | (((buffer[0] & 255) | ((buffer[1] & 255) << 8)) | 0);
    }

    public static byte[] a(char[] chars) {
        if (chars == null) {
            throw new NullPointerException();
        }
        byte[] bytes = new byte[chars.length];
        for (int i = 0; i < chars.length; i++) {
            // Each char keeps only its low eight bits.
            bytes[i] = (byte) chars[i];
        }
        return bytes;
    }
}
