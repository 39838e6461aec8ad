/*
 * Converts between JSON strings and objects through one shared Gson instance.
 */
package com.norlario.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class JsonPaserUtils {

    private static Gson gson = new Gson();

    /**
     * String 转 obj
     */
    public static <T> T stringToObj(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    /**
     * String 转 obj
     */
    public static <T> T stringToObj(String json, Type type) {
        return gson.fromJson(json, type);
    }

    /**
     * obj 转 string
     */
    public static String objToString(Object object) {
        return gson.toJson(object);
    }
}
