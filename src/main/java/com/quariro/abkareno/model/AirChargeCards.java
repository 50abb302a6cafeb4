package com.quariro.abkareno.model;

/**
 * A fixed value offered for a service: its label (Key) and the value sent for it.
 */
public class AirChargeCards {
    private String key;
    private String value;

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
