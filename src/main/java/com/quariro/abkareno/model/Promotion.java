package com.quariro.abkareno.model;

/**
 * A subscription the broker offers: its label (Key) and its value.
 */
public class Promotion {
    private final String key;
    private final String value;

    public Promotion(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
