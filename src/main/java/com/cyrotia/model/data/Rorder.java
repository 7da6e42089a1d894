/*
 * Bean pairing a field name with a sort direction, with getters and setters only.
 */
package com.cyrotia.model.data;

/** A sort key of a list request. */
public class Rorder {

    private String name;
    /**
     * Null until set; ORDER offers only asc and desc.
     */
    private ORDER order;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ORDER getOrder() {
        return order;
    }

    public void setOrder(ORDER order) {
        this.order = order;
    }

    public static enum ORDER {
        asc, desc
    }

}
