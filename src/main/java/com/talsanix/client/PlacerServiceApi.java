package com.talsanix.client;

import android.os.IInterface;
import android.os.RemoteException;

import com.talsanix.client.entities.Event;
import com.talsanix.client.entities.Place;

import java.util.List;

/**
 * Interface for Commands server.
 */
public interface PlacerServiceApi extends IInterface {
    /**
     * Start Placer service.
     *
     * @throws RemoteException if the service cannot start
     */
    void start() throws RemoteException;

    /**
     * Stop Placer service.
     *
     * @throws RemoteException if service cannot stop
     */
    void stop() throws RemoteException;

    /**
     * Register message listener from caller.
     *
     * @param listener listener to register
     * @throws RemoteException if cannot register listener
     */
    void registerListener(final MessageListener listener) throws RemoteException;

    /**
     * Unregister message listener from caller.
     *
     * @param listener listener to unregister
     * @throws RemoteException if cannot unregister listener
     */
    void unregisterListener(final MessageListener listener) throws RemoteException;

    /**
     * Add a place.
     *
     * @param place place to add
     * @return true if place was successfully added
     * @throws RemoteException exception in case if add a place failed
     */
    boolean addPlace(final Place place) throws RemoteException;

    /**
     * Query places within a time range.
     *
     * @param start start time
     * @param end end time
     * @param limit limit number of returned places
     * @return list of found places
     * @throws RemoteException if execution of the query fails
     */
    List<Place> getPlaces(final long start, final long end, final int limit) throws RemoteException;

    /**
     * Query events within a time range.
     *
     * @param start start time
     * @param end end time
     * @return list of found events
     * @throws RemoteException if execution of the query fails
     */
    List<Event> getEvents(final long start, final long end) throws RemoteException;

    /**
     * Query events filtered by name within a time range.
     *
     * @param name name filter to add
     * @param start start time
     * @param end end time
     * @return list of found events
     * @throws RemoteException if execution of the query fails
     */
    List<Event> getEventsByName(final String name, final long start, final long end) throws RemoteException;
}
