/*
 * Server side of the Binder interface for the Placer service API: a subclass implements the
 * abstract API methods, and onTransact turns each incoming transaction code into one of those
 * calls. Each handled case checks the interface token, reads arguments from the parcel in a fixed
 * order, calls the method, then writes the no-exception header followed by any result. asInterface
 * hands callers the local object when it lives in the same process, or else a PlacerServiceProxy
 * around the remote binder. Because parcels are read by position, a caller must write arguments in
 * exactly the order each case reads them.
 */
package com.talsanix.client;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.talsanix.client.entities.Event;
import com.talsanix.client.entities.Place;

import java.util.List;

/**
 * Stub implementation for service API. See {@link com.talsanix.client.PlacerServiceProxy}.
 */
public abstract class PlacerServiceStub extends Binder implements PlacerServiceApi {
    /**
     * Descriptor for parceable.
     */
    private static final String DESCRIPTOR = "com.talsanix.client.IPlacerService";
    /**
     * Transaction identifier for start method.
     */
    static final int TRANSACTION_START = 1;

    /**
     * Transaction identifier for stop method.
     */
    static final int TRANSACTION_STOP = 2;

    /**
     * Transaction identifer for register listener.
     */
    static final int TRANSACTION_REGISTER_LISTENER = 3;

    /**
     * Transaction identifer for unregister listener.
     */
    static final int TRANSACTION_UNREGISTER_LISTENER = 4;

    /**
     * Transaction identifer for add place method.
     */
    static final int TRANSACTION_ADD_PLACE = 5;

    /**
     * Transaction identifer for get places method.
     */
    static final int TRANSACTION_GET_PLACES = 6;

    /**
     * Transaction identifer for get events method.
     */
    static final int TRANSACTION_GET_EVENTS = 7;

    /**
     * Transaction identifer for get events by name method.
     */
    static final int TRANSACTION_GET_EVENTS_BY_NAME = 8;

    /**
     * Constructor attaches binder to current object.
     */
    public PlacerServiceStub() {
        // Registering under DESCRIPTOR is what lets queryLocalInterface in asInterface find this
        // object inside the same process.
        this.attachInterface(this, DESCRIPTOR);
    }

    /**
     * Simple wrapper as interface.
     *
     * @param iBinder iBinder to init stub with
     * @return api reference
     */
    public static PlacerServiceApi asInterface(final IBinder iBinder) {
        // A null binder gives null rather than a proxy, so callers must check the result.
        if (iBinder == null) {
            return null;
        }
        // Non-null only when the binder is a local object attached with this descriptor; calls on
        // it then go straight to the methods without any parceling.
        IInterface b = iBinder.queryLocalInterface(DESCRIPTOR);
        if (b != null && b instanceof PlacerServiceApi) {
            return (PlacerServiceApi) b;
        } else {
            // A binder from another process is wrapped so each call is marshalled and sent as a
            // transaction.
            return new PlacerServiceProxy(iBinder);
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
     * Main transact method.
     */
    @Override
    public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags)
            throws RemoteException {
        boolean rc;
        switch (code) {
            // Framework query for the interface name; answered without checking a token.
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                rc = true;
                break;
            }
            case TRANSACTION_START: {
                // Rejects a parcel whose interface token is not DESCRIPTOR before any argument is
                // read.
                data.enforceInterface(DESCRIPTOR);
                this.start();
                reply.writeNoException();
                rc = true;
                break;
            }
            case TRANSACTION_STOP: {
                data.enforceInterface(DESCRIPTOR);
                this.stop();
                reply.writeNoException();
                rc = true;
                break;
            }
            case TRANSACTION_REGISTER_LISTENER: {
                data.enforceInterface(DESCRIPTOR);
                // A null binder in the parcel becomes a null listener, which is passed on to
                // registerListener unchanged.
                MessageListener listener = MessageListenerStub.asInterface(data.readStrongBinder());
                this.registerListener(listener);
                reply.writeNoException();
                rc = true;
                break;
            }
            case TRANSACTION_UNREGISTER_LISTENER: {
                data.enforceInterface(DESCRIPTOR);
                MessageListener listener = MessageListenerStub.asInterface(data.readStrongBinder());
                this.unregisterListener(listener);
                reply.writeNoException();
                rc = true;
                break;
            }
            case TRANSACTION_ADD_PLACE: {
                data.enforceInterface(DESCRIPTOR);
                // The Place is preceded by an int flag: 0 means null, any other value means a
                // Place follows and is read by its CREATOR.
                Place place = 0 != data.readInt() ? Place.CREATOR.createFromParcel(data) : null;
                boolean status = this.addPlace(place);
                reply.writeNoException();
                // The boolean is sent as 1 or 0 after the exception header, so the reader must
                // consume that header first.
                reply.writeInt(status ? 1 : 0);
                rc = true;
                break;
            }
            case TRANSACTION_GET_PLACES: {
                data.enforceInterface(DESCRIPTOR);
                // Order is start, end, then limit; swapping the writes on the calling side would
                // silently mix up the values.
                long start = data.readLong();
                long end = data.readLong();
                int limit = data.readInt();
                List<Place> places = this.getPlaces(start, end, limit);
                reply.writeNoException();
                reply.writeTypedList(places);
                rc = true;
                break;
            }
            case TRANSACTION_GET_EVENTS: {
                data.enforceInterface(DESCRIPTOR);
                long start = data.readLong();
                long end = data.readLong();
                List<Event> events = this.getEvents(start, end);
                reply.writeNoException();
                reply.writeTypedList(events);
                rc = true;
                break;
            }
            case TRANSACTION_GET_EVENTS_BY_NAME: {
                data.enforceInterface(DESCRIPTOR);
                // The name is read before the two times, unlike the plain events query.
                String name = data.readString();
                long start = data.readLong();
                long end = data.readLong();
                List<Event> events = this.getEventsByName(name, start, end);
                reply.writeNoException();
                reply.writeTypedList(events);
                rc = true;
                break;
            }
            default: {
                // Unknown codes fall through to Binder, which returns false for codes it does not
                // handle.
                rc = super.onTransact(code, data, reply, flags);
                break;
            }
        }
        return rc;
    }
}
