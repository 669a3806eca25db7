/*
 * Sends every call as one synchronous binder transaction through call, which owns the argument and
 * reply parcels. Each method only gives its transaction code, how to write its arguments and how
 * to read its answer.
 */
package com.talsanix.client;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.talsanix.client.entities.Event;
import com.talsanix.client.entities.Place;

import java.util.List;

/**
 * Client side of PlacerServiceStub: each call writes what the stub's case of the same code reads,
 * and reads what it replies.
 */
final class PlacerServiceProxy implements PlacerServiceApi {
    private static final String DESCRIPTOR = "com.talsanix.client.IPlacerService";
    /**
     * The service's binder; asBinder returns it so callers can compare it with other binders or
     * link to it.
     */
    private final IBinder remote;

    PlacerServiceProxy(final IBinder remote) {
        this.remote = remote;
    }

    private interface Args {
        void write(Parcel data);
    }

    private interface Result<T> {
        T read(Parcel reply);
    }

    private <T> T call(int code, Args args, Result<T> result) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // Written before the arguments, as the first item of every request.
            data.writeInterfaceToken(DESCRIPTOR);
            args.write(data);
            // Flags 0 make the call synchronous: transact returns only after the remote method has
            // finished and written its reply.
            remote.transact(code, data, reply, 0);
            // Rethrows an exception the remote side wrote into the reply, before any result is
            // read.
            reply.readException();
            return result.read(reply);
        } finally {
            // Both parcels return to the pool even when transact or reading throws.
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public void start() throws RemoteException {
        // No arguments and no result; the reply is read only for an exception.
        call(PlacerServiceStub.TRANSACTION_START, data -> { }, reply -> null);
    }

    @Override
    public void stop() throws RemoteException {
        call(PlacerServiceStub.TRANSACTION_STOP, data -> { }, reply -> null);
    }

    @Override
    public void registerListener(final MessageListener listener) throws RemoteException {
        call(PlacerServiceStub.TRANSACTION_REGISTER_LISTENER,
                data -> data.writeStrongBinder(listener == null ? null : listener.asBinder()), reply -> null);
    }

    @Override
    public void unregisterListener(final MessageListener listener) throws RemoteException {
        call(PlacerServiceStub.TRANSACTION_UNREGISTER_LISTENER,
                data -> data.writeStrongBinder(listener == null ? null : listener.asBinder()), reply -> null);
    }

    @Override
    public boolean addPlace(final Place place) throws RemoteException {
        return call(PlacerServiceStub.TRANSACTION_ADD_PLACE, data -> {
            // A leading 0 or 1 tells the reader whether a Place follows, so null can be sent.
            if (place == null) {
                data.writeInt(0);
            } else {
                data.writeInt(1);
                place.writeToParcel(data, 0);
            }
        }, reply -> reply.readInt() != 0);
    }

    @Override
    public List<Place> getPlaces(final long start, final long end, final int limit) throws RemoteException {
        return call(PlacerServiceStub.TRANSACTION_GET_PLACES, data -> {
            data.writeLong(start);
            data.writeLong(end);
            data.writeInt(limit);
        }, reply -> reply.createTypedArrayList(Place.CREATOR));
    }

    @Override
    public List<Event> getEvents(final long start, final long end) throws RemoteException {
        return call(PlacerServiceStub.TRANSACTION_GET_EVENTS, data -> {
            data.writeLong(start);
            data.writeLong(end);
        }, reply -> reply.createTypedArrayList(Event.CREATOR));
    }

    @Override
    public List<Event> getEventsByName(final String name, final long start, final long end) throws RemoteException {
        return call(PlacerServiceStub.TRANSACTION_GET_EVENTS_BY_NAME, data -> {
            // The name goes first, then the range, in parameter order.
            data.writeString(name);
            data.writeLong(start);
            data.writeLong(end);
        }, reply -> reply.createTypedArrayList(Event.CREATOR));
    }
}
