package com.quariro.abkareno.model;

/**
 * A service the agent may or may not use.
 */
public class privilage {
    private int serviceID;
    private String serviceName;
    private boolean turn;

    public void setServiceID(int serviceID) {
        this.serviceID = serviceID;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setTurn(boolean turn) {
        this.turn = turn;
    }
}
