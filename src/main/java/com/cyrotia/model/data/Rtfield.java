/*
 * Bean mapping one named, titled field to a database table and column, with getters and setters
 * only and no validation.
 */
package com.cyrotia.model.data;

/** A field of an Rtable: its name and title, and the database table, column and type it maps to. */
public class Rtfield {

    private String name;
    private String title;
    /**
     * Ftype and dbtype use two separate enums with the same two constants, so each side's type is
     * set on its own and nothing keeps them equal.
     */
    private FTYPES ftype;
    private DBTYPES dbtype;
    /**
     * Column and table names are plain strings, stored as given and not checked or quoted here.
     */
    private String dbfield;
    private String dbtable;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public FTYPES getFtype() {
        return ftype;
    }

    public void setFtype(FTYPES ftype) {
        this.ftype = ftype;
    }

    public DBTYPES getDbtype() {
        return dbtype;
    }

    public void setDbtype(DBTYPES dbtype) {
        this.dbtype = dbtype;
    }

    public String getDbfield() {
        return dbfield;
    }

    public void setDbfield(String dbfield) {
        this.dbfield = dbfield;
    }

    public String getDbtable() {
        return dbtable;
    }

    public void setDbtable(String dbtable) {
        this.dbtable = dbtable;
    }

    /**
     * Also the type Rparam carries for a bound value.
     */
    public static enum DBTYPES {
        stri, intg
    }

    public static enum FTYPES {
        stri, intg
    }

}
