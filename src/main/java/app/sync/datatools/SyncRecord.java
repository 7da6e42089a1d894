package app.sync.datatools;

/**
 * One row of the sync table, keyed by group and id. A stamp of 0 is treated as unset by
 * latestStamp.
 */
public final class SyncRecord {

    /** the unique identifier of entry */
    public String id;

    /** the group for get the stamp */
    public String  group;

    /** the data associated with entry */
    public Object  payload;

    /** the logical time of change */
    public long stamp = 0;
}
