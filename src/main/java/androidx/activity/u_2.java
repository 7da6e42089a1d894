/*
 * Exposes one shared instance, created when the class first initializes.
 */
package androidx.activity;

import base.ObjectBase;

public final class u_2 extends ObjectBase {
    public static final u_2 a;

    static {
        a = new u_2();
    }
}
