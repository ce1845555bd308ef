/*
 * Turns bytes into a String using a charset named at call time; an unknown name throws.
 */
package com.velderex.facewin.util;

import java.io.UnsupportedEncodingException;

/**
 * 按指定编码把字节转成字符串。
 */
public class CharsetUtils {

    public static String decode(byte[] bytes, String charsetName) throws UnsupportedEncodingException {
        return new String(bytes, charsetName);
    }
}
