package com.cyrotia.model;

/** The sync state of an object edited on the device. */
public enum SyncStatus {
    New, Modified, Synced, Deleted
}
