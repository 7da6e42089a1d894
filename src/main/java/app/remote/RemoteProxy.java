/*
 * Client-side Binder proxy. Each call obtains two pooled Parcels and writes the interface token,
 * then its arguments in a fixed order. It calls transact on remote with a fixed code, rethrows any
 * exception the remote side wrote, and returns the reply's int as a boolean, where non-zero means
 * true. The order of writes for each code must match what the receiving side reads. Both parcels
 * are recycled in finally, even when transact throws.
 */
package app.remote;

import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import app.callbacks.RemoteCallback;
import app.utils.GuideUtils;

public final class RemoteProxy implements RemoteInterface {

    /**
     * Must be assigned before any call; asBinder returns it as is.
     */
    public IBinder remote;

    @Override
    public IBinder asBinder() {
        return remote;
    }

    public boolean checkStatus(RemoteCallback callbacks) throws RemoteException {
        Parcel answer = Parcel.obtain();
        Parcel temp = Parcel.obtain();
        boolean state = false;
        try {
            // The DESCRIPTOR token comes first so the receiver can check that the call targets
            // this interface.
            temp.writeInterfaceToken(DESCRIPTOR);
            temp.writeStrongInterface(callbacks);
            remote.transact(3, temp, answer, 0);
            // readException throws if the remote side reported an error, so the status int is read
            // only after a successful call.
            answer.readException();
            state = answer.readInt() != 0;
        } finally {
            answer.recycle();
            temp.recycle();
        }
        return state;
    }

    public boolean ping() throws RemoteException {
        Parcel outData = Parcel.obtain();
        Parcel replyData = Parcel.obtain();
        boolean result = false;
        try {
            outData.writeInterfaceToken(DESCRIPTOR);
            // Code 2 carries only a long 0 after the token.
            outData.writeLong(0);
            remote.transact(2, outData, replyData, 0);
            replyData.readException();
            result = replyData.readInt() != 0;
        } finally {
            replyData.recycle();
            outData.recycle();
        }
        return result;
    }

    public boolean requestUriAndExtras(RemoteCallback iTunnel, Uri uri, Bundle extras) throws RemoteException {
        Parcel argumentParcel = Parcel.obtain();
        Parcel replyParcel = Parcel.obtain();
        boolean status = false;
        try {
            argumentParcel.writeInterfaceToken(DESCRIPTOR);
            argumentParcel.writeStrongInterface(iTunnel);
            GuideUtils.writeNullableParcelable(argumentParcel, uri);
            GuideUtils.writeNullableParcelable(argumentParcel, extras);
            // Code 4 layout: callback, nullable uri, nullable extras, then an int -1.
            argumentParcel.writeInt(-1);
            remote.transact(4, argumentParcel, replyParcel, 0);
            replyParcel.readException();
            status = replyParcel.readInt() != 0;
        } finally {
            replyParcel.recycle();
            argumentParcel.recycle();
        }
        return status;
    }

    public boolean sendBundle(RemoteCallback iTunnel, Bundle payload) throws RemoteException {
        Parcel argumentParcel = Parcel.obtain();
        Parcel replyParcel = Parcel.obtain();
        boolean status = false;
        try {
            argumentParcel.writeInterfaceToken(DESCRIPTOR);
            argumentParcel.writeStrongInterface(iTunnel);
            GuideUtils.writeNullableParcelable(argumentParcel, payload);
            // Codes 10 and 6 take the same layout, callback and nullable bundle, and differ only
            // by code.
            remote.transact(10, argumentParcel, replyParcel, 0);
            replyParcel.readException();
            status = replyParcel.readInt() != 0;
        } finally {
            replyParcel.recycle();
            argumentParcel.recycle();
        }
        return status;
    }

    public boolean sendBundleOnly(RemoteCallback iTunnel, Bundle payload) throws RemoteException {
        Parcel argumentParcel = Parcel.obtain();
        Parcel replyParcel = Parcel.obtain();
        boolean status = false;
        try {
            argumentParcel.writeInterfaceToken(DESCRIPTOR);
            argumentParcel.writeStrongInterface(iTunnel);
            GuideUtils.writeNullableParcelable(argumentParcel, payload);
            remote.transact(6, argumentParcel, replyParcel, 0);
            replyParcel.readException();
            status = replyParcel.readInt() != 0;
        } finally {
            replyParcel.recycle();
            argumentParcel.recycle();
        }
        return status;
    }

    public boolean sendUriAndBundleFlagged(RemoteCallback iTunnel, Uri uri, Bundle extra) throws RemoteException {
        Parcel argumentParcel = Parcel.obtain();
        Parcel replyParcel = Parcel.obtain();
        boolean status = false;
        try {
            argumentParcel.writeInterfaceToken(DESCRIPTOR);
            argumentParcel.writeStrongInterface(iTunnel);
            GuideUtils.writeNullableParcelable(argumentParcel, uri);
            // Code 12 places an int 1 between the uri and the bundle.
            argumentParcel.writeInt(1);
            GuideUtils.writeNullableParcelable(argumentParcel, extra);
            remote.transact(12, argumentParcel, replyParcel, 0);
            replyParcel.readException();
            status = replyParcel.readInt() != 0;
        } finally {
            replyParcel.recycle();
            argumentParcel.recycle();
        }
        return status;
    }

    public boolean sendUriAndBundleWithCount(RemoteCallback iTunnel, Uri uri, Bundle extra) throws RemoteException {
        Parcel argumentParcel = Parcel.obtain();
        Parcel replyParcel = Parcel.obtain();
        boolean status = false;
        try {
            argumentParcel.writeInterfaceToken(DESCRIPTOR);
            argumentParcel.writeStrongInterface(iTunnel);
            // Code 9 places an int 2 before the uri and the bundle.
            argumentParcel.writeInt(2);
            GuideUtils.writeNullableParcelable(argumentParcel, uri);
            GuideUtils.writeNullableParcelable(argumentParcel, extra);
            remote.transact(9, argumentParcel, replyParcel, 0);
            replyParcel.readException();
            status = replyParcel.readInt() != 0;
        } finally {
            replyParcel.recycle();
            argumentParcel.recycle();
        }
        return status;
    }

}
