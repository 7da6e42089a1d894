/*
 * Bundles one request object, a list of ObjBox entries and a numeric stamp, with getObjects
 * creating the list on first access.
 */
package com.cyrotia.model;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class DataBox {

    @SuppressWarnings("unused")
    static final Logger logger = Logger.getLogger(DataBox.class.getName());


    private ObjRq objRequest;
    private List<ObjBox> objects;
    private long stamp;
    
    
    public ObjRq getObjRequest() {
        return objRequest;
    }

    /**
     * Never returns null: a null list, including one passed to setObjects, becomes a new ArrayList
     * that later calls share.
     */
    public List<ObjBox> getObjects() {
        
        if(objects == null){
            objects = new ArrayList<ObjBox>();
        }
        
        return objects;
    }

    public long getStamp() {
        return stamp;
    }

    public void setObjRequest(ObjRq objRequest) {
        this.objRequest = objRequest;
    }

    public void setObjects(List<ObjBox> objects) {
        this.objects = objects;
    }

    public void setStamp(long stamp) {
        this.stamp = stamp;
    }


    
}
