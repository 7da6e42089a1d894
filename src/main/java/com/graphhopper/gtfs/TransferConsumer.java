/*
 * Captures a target and a context object into a Consumer. Kind 0 hands each Transfer to a
 * GtfsReader helper, together with the reader and a NavigableMap. Every other kind hands each
 * EdgeIteratorState to a helper on a MultiCriteriaLabelSettingSpliterator, together with a fixed
 * Label.
 */
package com.graphhopper.gtfs;

import com.conveyal.gtfs.model.Transfer;
import com.graphhopper.util.EdgeIteratorState;

import java.util.NavigableMap;
import java.util.function.Consumer;

// Forwards transfers or edges to the matching callback, chosen by kind.
public final class TransferConsumer implements Consumer
{
    public final int kind;
    public final Object target;
    /**
     * A NavigableMap for kind 0 and a Label otherwise, and the same object is passed on every
     * call.
     */
    public final Object context;
    
    /**
     * kind comes first here, whereas most sibling classes in this package take it last, so check
     * argument order when constructing.
     */
    public TransferConsumer(final int kind, final Object target, final Object context) {
        this.kind = kind;
        this.target = target;
        this.context = context;
    }
    
    @Override
    public final void accept(final Object o) {
        switch (this.kind) {
            default: {
                MultiCriteriaLabelSetting.MultiCriteriaLabelSettingSpliterator.a((MultiCriteriaLabelSetting.MultiCriteriaLabelSettingSpliterator)this.target, (Label)this.context, (EdgeIteratorState)o);
                return;
            }
            case 0: {
                GtfsReader.v((GtfsReader)this.target, (NavigableMap)this.context, (Transfer)o);
                return;
            }
        }
    }
}
