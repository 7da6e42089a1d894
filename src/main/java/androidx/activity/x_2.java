/*
 * Adapts the platform back-invoked callback to one of four handler kinds, picked by the int tag
 * given at construction. On each back event, the held object is cast to the kind that tag names
 * and then invoked.
 */
package androidx.activity;

import android.window.OnBackInvokedCallback;

import com.google.android.material.motion.MaterialBackHandler;

import compat.CompatDelegate;
import functions.NoArgFunction;

public final class x_2 implements OnBackInvokedCallback {
    public final int a;

    public final Object b;

    public x_2(Object obj, int i) {
        this.a = i;
        this.b = obj;
    }

    public final void onBackInvoked() {
        switch (this.a) {
            case 0:
                ((NoArgFunction) this.b).invoke();
                return;
            case 1:
                ((Runnable) this.b).run();
                return;
            case 2:
                MaterialBackHandler materialBackHandler = (MaterialBackHandler) this.b;
                materialBackHandler.handleBackInvoked();
                return;
            // Every tag other than 0, 1 or 2 lands here, so the held object must then be a
            // CompatDelegate.
            default:
                ((CompatDelegate) this.b).handleBack();
                return;
        }
    }
}
