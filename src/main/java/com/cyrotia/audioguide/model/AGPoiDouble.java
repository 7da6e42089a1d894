package com.cyrotia.audioguide.model;

import app.guide.model.PoiMapItem;

/**
 * Holds two map items side by side; either slot may stay null.
 */
public class AGPoiDouble {
    
    private PoiMapItem agpoi1 =null;
    private PoiMapItem agpoi2 =null;
    
    public AGPoiDouble() {
    }
    
    /**
     * A null argument leaves its slot null. Non-null ones are copied through the PoiMapItem copy
     * constructor, whereas the setters store the reference they are given.
     */
    public AGPoiDouble(PoiMapItem agpoi1copy, PoiMapItem agpoi2copy) {
        if (agpoi1copy != null) setAgpoi1(new PoiMapItem(agpoi1copy));
        if (agpoi2copy != null) setAgpoi2(new PoiMapItem(agpoi2copy));
    }

    /**
     * @return the agpoi1
     */
    public PoiMapItem getAgpoi1() {
        return agpoi1;
    }

    /**
     * @param agpoi1 the agpoi1 to set
     */
    public void setAgpoi1(PoiMapItem agpoi1) {
        this.agpoi1 = agpoi1;
    }

    /**
     * @return the agpoi2
     */
    public PoiMapItem getAgpoi2() {
        return agpoi2;
    }

    /**
     * @param agpoi2 the agpoi2 to set
     */
    public void setAgpoi2(PoiMapItem agpoi2) {
        this.agpoi2 = agpoi2;
    }
    
    

}
