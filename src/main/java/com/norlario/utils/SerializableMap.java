/*
 * Wraps a string map in a Serializable holder so it can be put into an Intent extra.
 */
package com.norlario.utils;

import java.io.Serializable;
import java.util.Map;

/**
 * 通过 Intent 传递 Map
 */
public class SerializableMap implements Serializable {
    /**
     * Serialized along with the holder, so the Map implementation set here must itself be
     * Serializable.
     */
    private Map<String, String> map;

    public Map<String, String> getMap() {
        return map;
    }

    public void setMap(Map<String, String> map) {
        this.map = map;
    }
}
