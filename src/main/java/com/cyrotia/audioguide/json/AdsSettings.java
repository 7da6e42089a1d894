package com.cyrotia.audioguide.json;

/**
 * Advertisement settings document of a destination database (read, kept in JsonDoc).
 */
public class AdsSettings {
}
