/*
 * Raw HashMap subtype with no members of its own.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import java.util.HashMap;

public final class ParamMap extends HashMap{};
