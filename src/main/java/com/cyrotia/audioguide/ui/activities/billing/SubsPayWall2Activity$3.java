/*
 * Jackson type token for List<Object>; it also holds the SubsPayWall2Activity instance given to
 * its constructor.
 */
package com.cyrotia.audioguide.ui.activities.billing;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;

class SubsPayWall2Activity$3 extends TypeReference<List<Object>> {
    final SubsPayWall2Activity outer;
    public SubsPayWall2Activity$3(SubsPayWall2Activity outer) {
        super();
        this.outer = outer;
    }
}
