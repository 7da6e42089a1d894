/*
 * Implements n_2 by returning the given resource unchanged regardless of context and size, and by
 * writing nothing to the digest; one shared instance is exposed.
 */
package app.transform;

import P0.n_2;

import R0.B_2;

import android.content.Context;

import java.security.MessageDigest;

public final class IdentityTransformation implements n_2 {
    public static final IdentityTransformation INSTANCE = new IdentityTransformation();

    @Override
    public final B_2 a(Context context, B_2 resource, int outWidth, int outHeight) {
        return resource;
    }

    @Override
    public final void b(MessageDigest digest) {
    }
}
