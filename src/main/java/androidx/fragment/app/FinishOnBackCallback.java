package androidx.fragment.app;

import android.app.Activity;

import androidx.activity.OnBackPressedCallback;

/**
 * Back-button callbacks of the app's screens; kind says which screen registered it.
 */
public final class FinishOnBackCallback extends OnBackPressedCallback {
    public final Object owner;
    public final int kind;

    public FinishOnBackCallback(Object owner, int kind) {
        super(true);
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void handleOnBackPressed() {
        // Kinds 3 (privacy policy), 5 (terms) and 6 (buying a node) close their screen.
        ((Activity) owner).finish();
    }
}
