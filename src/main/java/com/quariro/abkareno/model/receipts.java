/*
 * Wraps one deposit receipt's JSON and reads its fields at each call.
 */
package com.quariro.abkareno.model;

import org.json.JSONObject;

/**
 * A deposit receipt with the address of its photo.
 */
public class receipts {
    private final JSONObject object;

    public receipts(JSONObject object) {
        this.object = object;
    }

    public String getName() {
        return object.optString("Name");
    }

    /**
     * optDouble gives NaN when Value is missing or not numeric, so callers cannot assume a finite
     * amount.
     */
    public double getValue() {
        return object.optDouble("Value");
    }

    public String getOrderNo() {
        return object.optString("OrderNo");
    }

    public String getAgentId() {
        return object.optString("AgentId");
    }

    public String getPhoto() {
        return object.optString("Photo");
    }
}
