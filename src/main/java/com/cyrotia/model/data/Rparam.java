/*
 * Bean holding one value together with the database type and operation it is bound with, with no
 * checks between them.
 */
package com.cyrotia.model.data;

/** One bound query argument made from an Rcond value. */
public class Rparam {

    private Rtfield.DBTYPES type;
    private Rcond.OPERATIONS operation;
    /**
     * Typed Object, so nothing here checks that the value fits type or operation.
     */
    private Object value;

    public Rtfield.DBTYPES getType() {
        return type;
    }

    public void setType(Rtfield.DBTYPES type) {
        this.type = type;
    }

    public Rcond.OPERATIONS getOperation() {
        return operation;
    }

    public void setOperation(Rcond.OPERATIONS operation) {
        this.operation = operation;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
