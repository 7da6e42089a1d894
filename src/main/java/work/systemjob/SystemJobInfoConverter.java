/*
 * Holds the given work spec together with a ComponentName pointing at SystemJobService, built from
 * the application context rather than the context that was passed in.
 */
package work.systemjob;

import android.content.ComponentName;
import android.content.Context;

import androidx.work.impl.background.systemjob.SystemJobService;
import androidx.work.t_2;
import androidx.work.v_2;

public final class SystemJobInfoConverter {

    public static final String TAG = t_2.f("SystemJobInfoConverter");

    public final ComponentName componentName;
    public final v_2 workSpec;

    public SystemJobInfoConverter(Context context, v_2 workSpec) {
        this.workSpec = workSpec;
        // The component's package name is taken from this application context.
        Context appContext = context.getApplicationContext();
        componentName = new ComponentName(appContext, SystemJobService.class);
    }

}
