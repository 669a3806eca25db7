package com.talsanix.client;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Interface for message listener.
 */
public interface MessageListener extends IInterface {
    /**
     * Handle onMessage event.
     *
     * @param message message received
     * @throws RemoteException if the remote call fails
     */
    void onMessage(final String message) throws RemoteException;
}
