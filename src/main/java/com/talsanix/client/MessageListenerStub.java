package com.talsanix.client;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stub message listener.
 */
public abstract class MessageListenerStub extends Binder implements MessageListener {
    /**
     * Descriptor of the parcel.
     */
    private static final String DESCRIPTOR = "com.talsanix.client.IPlacerSerivceMessgeListener";

    /**
     * id of the transaction.
     */
    static final int TRANSACTION_MESSAGE = 1;

    /**
     * default constructor.
     */
    public MessageListenerStub() {
        // Registers this object under DESCRIPTOR so that queryLocalInterface hands it straight
        // back to callers in the same process.
        attachInterface(this, DESCRIPTOR);
    }

    /**
     * Simple wrapper as interface.
     *
     * @param iBinder Binder to initialize stub with
     * @return message listener
     */
    public static MessageListener asInterface(final IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        // In the same process this returns the stub itself and calls are direct. Otherwise a proxy
        // parcels each call across the binder.
        IInterface b = iBinder.queryLocalInterface(DESCRIPTOR);
        if (b != null && b instanceof MessageListener) {
            return (MessageListener) b;
        } else {
            return new MessageListenerProxy(iBinder);
        }
    }

    /**
     * @{inheritDoc}
     */
    @Override
    public IBinder asBinder() {
        return this;
    }

    /**
     * The actual transaction method; code 1 calls onMessage.
     * @param code transaction id
     * @param data data received, parcelable
     * @param reply reply parcelable object
     * @param flags flags for transaction
     * @return true or false based on transaction completion
     * @throws RemoteException exception thrown if caller dies
     */
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        boolean returnValue;
        switch (code) {
            case INTERFACE_TRANSACTION: {
                // Answers the interface-descriptor query every binder must support.
                reply.writeString(DESCRIPTOR);
                returnValue = true;
                break;
            }
            // Code 1 must equal the code MessageListenerProxy sends. enforceInterface rejects a
            // parcel whose token differs from DESCRIPTOR, which must match the proxy's descriptor
            // string exactly.
            case TRANSACTION_MESSAGE: {
                data.enforceInterface(DESCRIPTOR);
                final String message =  data.readString();
                onMessage(message);
                // The proxy calls readException first, so this header must come before any reply
                // data.
                reply.writeNoException();
                returnValue = true;
                break;
            }
            default: { // default route.
                // Unknown codes go to Binder, which handles its own system codes and returns false
                // for the rest.
                returnValue = super.onTransact(code, data, reply, flags);
                break;
            }
        }
        return returnValue;
    }
}
