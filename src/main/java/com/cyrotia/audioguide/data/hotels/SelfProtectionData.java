/*
 * Holds an id and eight string parameters as plain mutable fields, each with a getter and a setter
 * and no checks. Every field starts as null and reads back exactly as it was last set.
 */
package com.cyrotia.audioguide.data.hotels;

/** One stored self-protection or statistics row: its id and eight text parameters. */
public class SelfProtectionData {
    /**
     * A String id that is null until setId is called; nothing here makes it unique.
     */
    private String id;
    /**
     * The eight params are opaque in this class: it gives them no names, ordering rule or format,
     * so their meaning rests entirely with the code that fills and reads them.
     */
    private String param1;
    private String param2;
    private String param3;
    private String param4;
    private String param5;
    private String param6;
    private String param7;
    private String param8;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParam1() {
        return param1;
    }

    public void setParam1(String param1) {
        this.param1 = param1;
    }

    public String getParam2() {
        return param2;
    }

    public void setParam2(String param2) {
        this.param2 = param2;
    }

    public String getParam3() {
        return param3;
    }

    public void setParam3(String param3) {
        this.param3 = param3;
    }

    public String getParam4() {
        return param4;
    }

    public void setParam4(String param4) {
        this.param4 = param4;
    }

    public String getParam5() {
        return param5;
    }

    public void setParam5(String param5) {
        this.param5 = param5;
    }

    public String getParam6() {
        return param6;
    }

    public void setParam6(String param6) {
        this.param6 = param6;
    }

    public String getParam7() {
        return param7;
    }

    public void setParam7(String param7) {
        this.param7 = param7;
    }

    public String getParam8() {
        return param8;
    }

    public void setParam8(String param8) {
        this.param8 = param8;
    }
}
