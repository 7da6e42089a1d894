package app.tasks3;

import android.app.Notification;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.os.ResultReceiver;
import android.widget.TextView;

import androidx.work.impl.foreground.SystemForegroundService;

import result.ResultListener;

import scan.BleScanner;
import scan.BleScannerImpl;
import scan.ScanCallbackRelay;

import tabs.TabsCallback;
import tabs.TabsCallbackBridge;

/**
 * Runnable whose kind selects one of six actions. Target, id and payload are read as different
 * types per kind, so a mismatched kind fails with ClassCastException only in run().
 */
public final class MultiActionTask implements Runnable {

    public final Object target;
    public final int id;
    public  final Object payload;
    public final int kind;

    public MultiActionTask(Object target, int i, Parcelable relationship, int kind) {
        this.kind=kind;
        this.target=target;
        this.id=i;
        this.payload=relationship;
    }

    /**
     * Always kind 3: the platform scan result is converted by the scanner before being reported
     * under id.
     */
    public MultiActionTask(ScanCallbackRelay scanFilterHelper, ScanResult result, int i) {

        this.kind=3;
        this.target=scanFilterHelper;
        this.payload = result;
        this.id=i;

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
            case 0:
                ((SystemForegroundService) target).e.notify(id, (Notification) payload);
                break;
            case 1:
                ((TextView) payload).setTypeface((Typeface) target, id);
                break;
            case 2:
                ((ResultReceiver) target).c(id, (Bundle) payload);
                break;
            case 3:
                BleScannerImpl impl = (BleScannerImpl) BleScanner.getInstance();
                no.nordicsemi.android.support.v18.scanner.ScanResult result = impl.convertResult((ScanResult) payload);

                ScanCallbackRelay helper = (ScanCallbackRelay) target;
                helper.session.reportResult(id, result);
                break;
            case 4:
                TabsCallback listener = ((TabsCallbackBridge) target).callback;
                listener.onNavigationEvent(id, (Bundle) payload);
                break;
            // Every kind above 4 lands here, expecting an Intent in target and a ResultListener in
            // payload.
            default:
                Intent intent = (Intent) target;
                int id = this.id;
                ResultListener listener1 = (ResultListener) payload;
                listener1.onResult(id, intent);
                break;
        }
        }


}
