/*
 * Converts between JSON text and objects through one shared Gson instance, which can be reused
 * across threads.
 */
package com.velderex.facewin.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * JSON 和对象之间的转换（Gson）。JSON 的键就是类的字段名。
 */
public class JsonUtils {

    private static final Gson GSON = new Gson();

    /**
     * Returns null for null or empty text and for text that is not valid JSON of that shape.
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            return GSON.fromJson(json, clazz);
        } catch (JsonParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String toJson(Object object) {
        // A null object comes back as the text null.
        return GSON.toJson(object);
    }
}
