package com.game.usdk.model;

import java.util.Map;

/**
 * Stand-in for the GameUSDK aggregator's channel parameters (the app's meta-data values). A
 * missing value reads as null from getString; a missing or non-numeric one as 0 from getInt.
 */
public class GameUParams {
    private final Map<String, Object> values;

    public GameUParams(Map<String, Object> values) {
        this.values = values;
    }

    public String getString(String key) {
        Object value = values.get(key);
        return value == null ? null : String.valueOf(value);
    }

    public int getInt(String key) {
        Object value = values.get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return Integer.parseInt(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
