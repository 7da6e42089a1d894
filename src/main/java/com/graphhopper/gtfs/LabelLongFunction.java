/*
 * Gives a ToLongFunction over Label objects whose behaviour kind picks once. applyAsLong casts its
 * argument to Label and forwards it to one of five static helpers on MultiCriteriaLabelSetting or
 * PtRouterImpl.RequestHandler.
 */
package com.graphhopper.gtfs;

import java.util.function.ToLongFunction;

// Extracts a long value from a label, chosen by kind.
public final class LabelLongFunction implements ToLongFunction
{
    public final int kind;
    
    public LabelLongFunction(final int kind) {
        this.kind = kind;
    }
    
    /**
     * Kinds 0 to 3 are matched directly, and any other value, such as 4 or -1, uses the default
     * helper.
     */
    @Override
    public final long applyAsLong(final Object o) {
        switch (this.kind) {
            default: {
                return MultiCriteriaLabelSetting.c((Label)o);
            }
            case 3: {
                return MultiCriteriaLabelSetting.a((Label)o);
            }
            case 2: {
                return MultiCriteriaLabelSetting.b((Label)o);
            }
            case 1: {
                return PtRouterImpl.RequestHandler.f((Label)o);
            }
            case 0: {
                return PtRouterImpl.RequestHandler.d((Label)o);
            }
        }
    }
}
