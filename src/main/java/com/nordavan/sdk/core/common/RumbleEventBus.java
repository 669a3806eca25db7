/*
 * Wraps one process-wide greenrobot EventBus, separate from EventBus.getDefault(), behind static
 * register, unregister and post helpers. Each register and unregister helper checks isRegistered
 * first, so calling it again for the same subscriber does nothing. Each post hands the message to
 * the bus and then calls the message's logToLogcat.
 */
package com.nordavan.sdk.core.common;

import com.nordavan.sdk.core.messages.BaseMessage;

import de.greenrobot.event.EventBus;

/**
 *
 * RumbleEventBus allow to register/unregister with rumbleEventBus.
 */

public class RumbleEventBus extends EventBus {

    private static EventBus mRumbleDefaultInstance = createRumbleInstance();


    private static EventBus createRumbleInstance() {
        return new EventBus();
    }

    private static EventBus getRumbleInstance() {
        return mRumbleDefaultInstance;
    }

    public static void unregisterEventBus(Object subscriber) {
        if (getRumbleInstance().isRegistered(subscriber) ) {
            getRumbleInstance().unregister(subscriber);
        }
    }

    public static void registerEventBus(Object subscriber) {
        if ( ! getRumbleInstance().isRegistered(subscriber) ) {
            getRumbleInstance().register(subscriber);
        }
    }

    public static void registerStickyEventBus(Object subscriber) {
        if ( ! getRumbleInstance().isRegistered(subscriber) ) {
            getRumbleInstance().registerSticky(subscriber);
        }
    }


    /**
     * postSticky also keeps this event as the latest of its type, so subscribers that register
     * later through registerStickyEventBus receive it.
     */
    public static void postStickyEvent(BaseMessage event){
        getRumbleInstance().postSticky(event);

        logMessage(event);
    }

    public static void postEvent(BaseMessage event){
        getRumbleInstance().post(event);
        logMessage(event);
    }

    private static void logMessage(BaseMessage message){
        message.logToLogcat();
    }
}
