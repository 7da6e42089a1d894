/*
 * An empty abstract type; the Map type token keeps one as a field.
 */
package com.cyrotia.audioguide.ui.activities.billing;

public abstract class BillingBaseMarker {
}
