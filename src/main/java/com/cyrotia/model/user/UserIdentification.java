/*
 * Bean of one identification with its type, number, code and status, read and written only through
 * getters and setters.
 */
package com.cyrotia.model.user;

/** A way the user is identified (an SMS-confirmed mobile number), with its code and status. */
public class UserIdentification {

    private String id;
    /**
     * ITYPE allows sms and email; null until set.
     */
    private ITYPE itype;
    private String mobile;
    /**
     * Stored as given; nothing here compares or checks it.
     */
    private String code;
    /**
     * Plain int, so it reads 0 until set; its values are not defined here.
     */
    private int status;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public ITYPE getItype() {
        return itype;
    }

    public void setItype(ITYPE itype) {
        this.itype = itype;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public static enum ITYPE {
        sms, email
    }

}
