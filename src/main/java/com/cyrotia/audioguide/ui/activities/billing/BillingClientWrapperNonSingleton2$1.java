/*
 * Jackson type token that keeps the generic Map<String, String> type available at runtime, and
 * also holds the BillingBaseMarker passed to it.
 */
package com.cyrotia.audioguide.ui.activities.billing;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.Map;

class BillingClientWrapperNonSingleton2$1 extends TypeReference<Map<String, String>> {
    final BillingBaseMarker marker;
    public BillingClientWrapperNonSingleton2$1(BillingBaseMarker marker) {
        super();
        this.marker = marker;
    }
}
