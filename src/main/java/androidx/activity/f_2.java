/*
 * Returns a Bundle by one of two routines, picked by the int tag given at construction: tag 0
 * casts the held object to F_2, and every other tag casts it to L_2.
 */
package androidx.activity;

import android.os.Bundle;

import androidx.fragment.app.F_2;
import androidx.lifecycle.L_2;

import savedstate.BundleProvider;

public final class f_2 implements BundleProvider {
    public final int a;

    public final Object b;

    public f_2(Object obj, int i) {
        this.a = i;
        this.b = obj;
    }

    @Override
    public final Bundle a() {
        switch (this.a) {
            case 0:
                return q_2.h((F_2) this.b);
            default:
                return L_2.a((L_2) this.b);
        }
    }
}
