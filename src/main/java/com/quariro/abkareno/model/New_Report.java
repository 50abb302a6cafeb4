/*
 * Wraps one report entry as JSON and reads each field from it on demand.
 */
package com.quariro.abkareno.model;

import org.json.JSONObject;

/**
 * An operation the agent made, as the reports list it.
 */
public class New_Report {
    /**
     * The object is kept as given, and the getters read it at each call, so later changes to it
     * show through.
     */
    private final JSONObject object;

    public New_Report(JSONObject object) {
        this.object = object;
    }

    /**
     * optString gives "" for a missing key and the text form of a number, so an Amount of 50 comes
     * back as "50".
     */
    public String getResellerCreditId() {
        return object.optString("ResellerCreditId");
    }

    public String getNotes() {
        return object.optString("Notes");
    }

    public String getAmount() {
        return object.optString("Amount");
    }

    public String getTime() {
        return object.optString("Time");
    }

    public String getNetBefore() {
        return object.optString("NetBefore");
    }

    public String getNetAfter() {
        return object.optString("NetAfter");
    }

    public String getCommission() {
        return object.optString("Commission");
    }

    public String getType() {
        return object.optString("Type");
    }
}
