package com.cyrotia.model;

/**
 * Sync state of an object against the server.
 */
public enum SyncStatus {
	New, Modified, Synced, Deleted
}
