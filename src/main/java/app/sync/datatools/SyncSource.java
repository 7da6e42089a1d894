package app.sync.datatools;

/**
 * Where journals that are cloned for the route screen are read from: the local database.
 */
public enum SyncSource {
    LOCAL
}
