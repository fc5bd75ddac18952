/*
 * Computes a file's MD5 digest as lowercase hex, reading it in 1 KB chunks. For a missing path, a
 * non-file or a read failure it returns descriptive text, which cannot match a hex digest, so a
 * caller comparing against an expected MD5 sees a mismatch.
 */
package com.fenvabex.fflibrarydownload;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

public class MD5Utils {
    public static String getFileMD5(File file) {
        if (!file.exists()) {
            return "file not exists,file path = " + file.getAbsolutePath();
        }
        if (!file.isFile()) {
            return "is not file , file path = " + file.getAbsolutePath();
        }
        int len = 0;
        MessageDigest digest = null;
        byte[] buffer = new byte[1024];
        try (FileInputStream in = new FileInputStream(file)) {
            digest = MessageDigest.getInstance("MD5");
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "read file exception " + e.getMessage() + ", file path = " + file.getAbsolutePath();
        }
        return bytesToHexString(digest.digest());
    }

    private static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder();
        if (src == null || src.length <= 0) {
            return "byte array is null or length = 0 ";
        }
        for (int i = 0; i < src.length; i++) {
            // Masking gives 0–255 rather than a negative int.
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            // Pads single hex digits, so byte 0x0a becomes "0a" rather than "a" and every byte
            // takes two characters.
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }
}
