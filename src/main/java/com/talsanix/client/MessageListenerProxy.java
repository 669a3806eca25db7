package com.talsanix.client;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Proxy message listener implementation.
 */
final class MessageListenerProxy implements MessageListener {
    /**
     * Remote Binder.
     */
    private IBinder remote;

    /**
     * Default constructor.
     *
     * @param remote iBinder to init proxy with
     */
    MessageListenerProxy(final IBinder remote) {
        this.remote = remote;
    }

    /**
     * Helper function to create descriptor.
     *
     * @return descriptor
     */
    private static String getDescriptor() {
        // Must equal the stub's DESCRIPTOR character for character, or enforceInterface on the
        // receiving side rejects the call.
        return "com.talsanix.client.IPlacerSerivceMessgeListener";
    }

    /**
     * Call remote onMessage method.
     *
     * @param message message to send
     * @throws RemoteException if the method cannot receive call
     */
    @Override
    public final void onMessage(final String message) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The interface token goes first and the message second, the order in which the stub's
            // case 1 reads them.
            data.writeInterfaceToken(getDescriptor());
            data.writeString(message);
            // Flags 0 makes this a blocking call that waits for the reply.
            this.remote.transact(MessageListenerStub.TRANSACTION_MESSAGE, data, reply, 0);
            reply.readException();
        } finally {
            // Both parcels go back to the pool even when transact or readException throws.
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * As binder simple implementation to return remote.
     *
     * @return remote interface for the binder (as binder)
     */
    @Override
    public final IBinder asBinder() {
        return this.remote;
    }
}
