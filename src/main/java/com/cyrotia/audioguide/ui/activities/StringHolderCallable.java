package com.cyrotia.audioguide.ui.activities;

import java.util.concurrent.Callable;

/**
 * Wraps the logged partner returned by {@link WebActivityBackOffice2} in a {@link StringHolder}.
 */
public final class StringHolderCallable implements Callable {
    
    @Override
    public final Object call() {
        // The lookup runs on whichever thread executes this callable; a null result is wrapped as
        // it is.
        final String account = WebActivityBackOffice2.fetchLoggedPartner();
        final StringHolder holder = new StringHolder();
        holder.value = account;
        return holder;
    }
}
