/*
 * Holds a fixed long argument and, on each apply, passes it with a Label.Transition to one of two
 * static RequestHandler helpers. The helper's result is returned unchanged: kind 0 uses one
 * helper, and any other value uses the other.
 */
package com.graphhopper.gtfs;

import java.util.function.Function;

// Maps label transitions through a request handler callback, chosen by kind.
public final class TransitionFunction implements Function
{
    public final int kind;
    /**
     * Passed unchanged as the first argument to both helpers on every call.
     */
    public final long argument;
    
    public TransitionFunction(final long argument, final int kind) {
        this.kind = kind;
        this.argument = argument;
    }
    
    @Override
    public final Object apply(final Object o) {
        switch (this.kind) {
            default: {
                return PtRouterImpl.RequestHandler.g(this.argument, (Label.Transition)o);
            }
            case 0: {
                return PtRouterImpl.RequestHandler.c(this.argument, (Label.Transition)o);
            }
        }
    }
}
