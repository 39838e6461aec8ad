/*
 * Exposes one shared Gson through a lazily created singleton, converting JSON strings into an
 * instance of a given class or generic Type.
 */
package com.db.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class JsonUtils {
    private static JsonUtils instance;

    public static JsonUtils getInstance() {
        if (null == instance) instance = new JsonUtils();
        return instance;
    }

    private static Gson gson = new Gson();

    public <T> T fromJson(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    public Object fromJsonType(String json,Type type){
        return gson.fromJson(json,type);
    }
}
