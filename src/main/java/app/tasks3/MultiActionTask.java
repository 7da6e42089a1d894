package app.tasks3;

import android.app.Notification;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.os.ResultReceiver;
import android.widget.TextView;





/**
 * Runnable whose kind selects its action; kind 1 sets a TextView's typeface (target) and style
 * (id). The library kinds that were merged in are kept in MultiActionTask.MergedKinds.txt.
 */
public final class MultiActionTask implements Runnable {

    public final Object target;
    public final int id;
    public  final Object payload;
    public final int kind;

    public MultiActionTask(Object target, int id, Parcelable relationship, int kind) {
        this.kind=kind;
        this.target=target;
        this.id=id;
        this.payload=relationship;
    }

    /**
     * Argument order differs from the first constructor: code, payload, target, kind.
     */
    public MultiActionTask(int code, Object payload, Object target, int kind) {
        this.kind=kind;
        this.target=target;

        this.id=code;
        this.payload=payload;

    }

    @Override
    public void run() {
        switch (kind)
        {
            case 1:
                ((TextView) payload).setTypeface((Typeface) target, id);
                break;
        }
        }


}
