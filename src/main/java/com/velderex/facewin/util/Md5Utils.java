/*
 * Computes MD5 digests as hexadecimal text, either of a string's UTF-8 bytes or of a file's
 * contents read in 1 KB chunks. Both methods give 32 hex digits for usable input. Empty text or a
 * path that is not a readable file returns null. The two methods differ in letter case.
 */
package com.velderex.facewin.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class Md5Utils {
    public static String md5String(String source) {
        // Null and empty input both return null rather than a digest.
        if (TextUtils.isEmpty(source)) {
            return null;
        }
        byte[] target;
        try {
            MessageDigest digester = MessageDigest.getInstance("MD5");
            target = digester.digest(source.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }
        StringBuilder hex = new StringBuilder(target.length * 2);
        for (byte b : target) {
            // Pads bytes below 0x10 with a zero so each byte takes two digits; for example, 0x0a
            // becomes "0a", not "a".
            if ((b & 0xFF) < 0x10) {
                hex.append("0");
            }
            hex.append(Integer.toHexString(b & 0xFF));
        }
        // Uppercases under the default locale.
        return hex.toString().toUpperCase(Locale.getDefault());
    }


    public static String md5File(File file) {
        String md5 = null;
        // Directories and missing paths return null without opening anything.
        if (!file.isFile()) {
            return md5;
        }
        MessageDigest digest = null;
        FileInputStream in = null;
        byte buffer[] = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            // Any failure while hashing closes the stream if it was opened and returns null.
            e.printStackTrace();
            try {
                if (in != null) in.close();
            } catch (Exception ce) {
                ce.printStackTrace();
            }
            return null;
        }

        // Padded to 32 lowercase hex characters; compare with equalsIgnoreCase against
        // md5String text.
        BigInteger bigInt = new BigInteger(1, digest.digest());
        return String.format("%032x", bigInt);
    }
}
