/*
 * List display modes; ItemListAdapter shows edit buttons and drops title click handling only in
 * EDIT.
 */
package com.cyrotia.audioguide.ui.activities;

public enum ListMode {
    VIEW,
    EDIT,
    CHOOSE
}
