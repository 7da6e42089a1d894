/*
 * Bean for one node of a filter tree; which fields matter depends on type, with sub-conditions for
 * and/or and name with values for eq/like.
 */
package com.cyrotia.model.data;

import java.util.ArrayList;

/** A filter condition: and/or over sub-conditions, or eq/like of a field name against values. */
public class Rcond {

    /**
     * Null until set; no operation is assumed by default.
     */
    private OPERATIONS type;
    private String name;
    /**
     * Typed Object, so nothing here checks that the elements are Rcond nodes.
     */
    private ArrayList<Object> conds;
    /**
     * The setter keeps the caller's list itself, not a copy, and may set it to null.
     */
    private ArrayList<String> values;

    public OPERATIONS getType() {
        return type;
    }

    public void setType(OPERATIONS type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<Object> getConds() {
        return conds;
    }

    public void setConds(ArrayList<Object> conds) {
        this.conds = conds;
    }

    public ArrayList<String> getValues() {
        return values;
    }

    public void setValues(ArrayList<String> values) {
        this.values = values;
    }

    public static enum OPERATIONS {
        and, or, eq, like
    }

}
