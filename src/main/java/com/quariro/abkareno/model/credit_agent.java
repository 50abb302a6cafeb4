/*
 * Reads one sub-agent's name, number and credit from JSON once, when constructed.
 */
package com.quariro.abkareno.model;

import org.json.JSONObject;

/**
 * An agent under this one, with its credit.
 */
public class credit_agent {
    private final String centerName;
    private final int centerNumber;
    private final double creadit;

    /**
     * Missing fields become "", 0 and NaN, and a number sent as text, such as "12", is still read
     * by optInt and optDouble.
     */
    public credit_agent(JSONObject object) {
        centerName = object.optString("CenterName");
        centerNumber = object.optInt("CenterNumber");
        creadit = object.optDouble("Creadit");
    }

    public String getCenterName() {
        return centerName;
    }

    public int getCenterNumber() {
        return centerNumber;
    }

    public double getCreadit() {
        return creadit;
    }
}
