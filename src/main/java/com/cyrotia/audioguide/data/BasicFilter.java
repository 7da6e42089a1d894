/*
 * Base for IFilter implementations. Subclasses fill params and activityToStart, and the getters
 * hand them to callers. getActivityByName() maps a name to the activity string held in a public
 * static field of ActivityClassName.
 */
package com.cyrotia.audioguide.data;

import com.cyrotia.mtg.model.hotel.ActivityClassName;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import crashlog.FileLogger;

abstract public class BasicFilter implements IFilter {

    private static final String TAG = BasicFilter.class.getSimpleName();
    protected String activityToStart;
    protected Map<String, Object> inputParams;
    protected Map<String, Object> params = new HashMap<>();

    /**
     * Looks the name up by reflection as a public field and reads it statically. If the field is
     * missing or cannot be accessed, the error is logged and "" is returned.
     */
    public String getActivityByName(String activityName) {
        String activity = "";
        try {
            Field field = ActivityClassName.class.getField(activityName);
            activity = (String)field.get(null);
        }
        catch(IllegalAccessException e) {
            FileLogger.logErrorWithThrowable(TAG, "getActivityByName(" + activityName + "): IllegalAccessException catched", e);
        }
        catch(IllegalArgumentException e) {
            FileLogger.logErrorWithThrowable(TAG, "getActivityByName(" + activityName + "): IllegalArgumentException catched", e);
        }
        catch(NoSuchFieldException e) {
            FileLogger.logErrorWithThrowable(TAG, "getActivityByName(" + activityName + "): NoSuchFieldException catched", e);
        }
        return activity;
    }

    @Override
    public String getActivityToStart() {
        return activityToStart;
    }

    @Override
    public Map<String, Object> getParams() {
        // Returns the live map rather than a copy.
        return params;
    }


}
