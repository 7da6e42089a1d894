/*
 * Lists the sync modes LOCAL, REMOTE and LOC_REM.
 */
package app.sync.datatools;

public enum SyncMode {
    LOCAL, REMOTE, LOC_REM
}
