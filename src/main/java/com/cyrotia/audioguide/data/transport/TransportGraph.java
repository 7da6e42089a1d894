package com.cyrotia.audioguide.data.transport;

/**
 * Answer of a public transport route request.
 */
public class TransportGraph {

    private Plan plan;

    public Plan getPlan() {
        return plan;
    }

    public void setPlan(Plan plan) {
        this.plan = plan;
    }
}
