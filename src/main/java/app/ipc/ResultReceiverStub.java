/*
 * Receives a one-way result from another process over Binder and passes the result code and
 * optional Bundle to the wrapped ResultReceiver. Call code FIRST_CALL_TRANSACTION is read as a
 * send-result call, descriptor queries are answered, and every other code falls back to Binder's
 * default handling.
 */
package app.ipc;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.support.v4.os.ResultReceiver;

import app.tasks3.MultiActionTask;

public final class ResultReceiverStub extends Binder implements ArrowStateHolder {
    public static final int TRANSACTION_SEND_RESULT;
    public final ResultReceiver receiver;

    static {
        TRANSACTION_SEND_RESULT = 0;
    }

    public ResultReceiverStub(ResultReceiver receiver) {
        this.receiver = receiver;
        attachInterface(this, DESCRIPTOR);
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int rcId, Parcel parcel, Parcel parcel2, int i) throws RemoteException {
        // Calls in the user range must begin with this interface's descriptor; enforceInterface
        // throws a SecurityException when they don't.
        if (rcId >= Binder.FIRST_CALL_TRANSACTION && rcId <= Binder.LAST_CALL_TRANSACTION) {
            parcel.enforceInterface(DESCRIPTOR);
        }
        if (rcId == INTERFACE_TRANSACTION) {
            parcel2.writeString(DESCRIPTOR);
            return true;
        }
        if (rcId == Binder.FIRST_CALL_TRANSACTION) {
            final int resultCode = parcel.readInt();
            // The wire layout is an int result code, then an int flag; a nonzero flag means a
            // Bundle follows, so 5 then 0 yields code 5 with null data.
            final Bundle resultData = parcel.readInt() != 0 ? Bundle.CREATOR.createFromParcel(parcel) : null;
            final ResultReceiver resultReceiver = receiver;
            // Deliver on the receiver's handler when it has one, otherwise directly
            if (resultReceiver.mHandler != null) {
                resultReceiver.mHandler.post(new MultiActionTask(resultReceiver, resultCode, resultData, 2));
            } else {
                resultReceiver.onReceiveResult(resultCode, resultData);
            }
            return true;
        }

        return super.onTransact(rcId, parcel, parcel2, i);
    }
}
