/*
 * Plain bean for one list request and its result count, read and written only through accessors
 * with no range checks.
 */
package com.cyrotia.model.data;

import java.util.List;

/** A list request: filter, sort keys, paging, and the total the server or database found. */
public class Rlist {

    private Rcond filter;
    /**
     * May be null; setOrder keeps the caller's list itself rather than a copy.
     */
    private List<Rorder> order;
    /**
     * Limit and offset are plain ints, so both read 0 until set and negative values are not
     * rejected here.
     */
    private int limit;
    private int offset;
    private int total;

    public Rcond getFilter() {
        return filter;
    }

    public void setFilter(Rcond filter) {
        this.filter = filter;
    }

    public List<Rorder> getOrder() {
        return order;
    }

    public void setOrder(List<Rorder> order) {
        this.order = order;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
