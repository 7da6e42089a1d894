/*
 * Jackson type token that keeps List<String> available at runtime.
 */
package com.cyrotia.audioguide.ui.activities.billing;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;

class SubsPayWall2Activity$2 extends TypeReference<List<String>> {
    public SubsPayWall2Activity$2(){    }
}
