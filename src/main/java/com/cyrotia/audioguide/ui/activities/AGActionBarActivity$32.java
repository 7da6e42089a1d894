/*
 * Captures the generic type Map<String, String> so Jackson can read JSON into a string-to-string
 * map.
 */
package com.cyrotia.audioguide.ui.activities;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.Map;

class AGActionBarActivity$32 extends TypeReference<Map<String, String>> {
    public AGActionBarActivity$32() {
    }
}
