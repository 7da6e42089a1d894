/*
 * Abstract Toast base that passes a null context to Toast and exposes Toast.LENGTH_SHORT as
 * SHORT_DURATION.
 */
package app.listeners;

import android.widget.Toast;

public abstract class CustomToast extends Toast {

        protected CustomToast() {
            super(null);
        }

        public static final int SHORT_DURATION = Toast.LENGTH_SHORT;
}
