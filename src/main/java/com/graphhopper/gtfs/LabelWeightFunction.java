/*
 * Binds a MultiCriteriaLabelSetting into a ToLongFunction over labels. Kind 0 calls the setting's
 * own weight method, and every other kind passes the setting and the label to a static helper.
 */
package com.graphhopper.gtfs;

import java.util.function.ToLongFunction;

// Computes a long value for a label using the label setting, chosen by kind.
public final class LabelWeightFunction implements ToLongFunction
{
    public final int kind;
    /**
     * Held by reference and used by both branches, so every call consults the same setting object.
     */
    public final MultiCriteriaLabelSetting setting;
    
    public LabelWeightFunction(final MultiCriteriaLabelSetting setting, final int kind) {
        this.kind = kind;
        this.setting = setting;
    }
    
    @Override
    public final long applyAsLong(final Object o) {
        switch (this.kind) {
            default: {
                return MultiCriteriaLabelSetting.d(this.setting, (Label)o);
            }
            case 0: {
                return this.setting.weight((Label)o);
            }
        }
    }
}
