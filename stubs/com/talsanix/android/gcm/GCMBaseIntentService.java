/*
 * Stand-in for the base service of Google's GCM client library, which the SDK carries repackaged
 * and which no registry serves. It hands the push intents that the GCM framework delivers to the
 * methods a subclass overrides: a registration id to onRegistered, an unregistration to
 * onUnregistered, a registration error to onError (onRecoverableError when the service was only
 * unavailable), a deleted-messages notice to onDeletedMessages, and any other message to
 * onMessage.
 */
package com.talsanix.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {
    public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    private static final String ERROR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";

    protected GCMBaseIntentService() {
        super("GCMIntentService");
    }

    /** A message arrived. */
    protected abstract void onMessage(Intent intent);

    /** The server deleted messages that were not delivered. */
    protected abstract void onDeletedMessages();

    /** Registration failed for good. */
    public abstract void onError(String errorId);

    /** Registration failed for now; true to try again later. */
    protected boolean onRecoverableError(Context context, String errorId) {
        return true;
    }

    /** The sender ids to register with. */
    protected abstract String[] getSenderIds(Context context);

    /** The device was unregistered. */
    protected abstract void onUnregistered();

    /** The device was registered under the id. */
    protected abstract void onRegistered(Context context, String registrationId);

    @Override
    protected final void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        if (ACTION_REGISTRATION.equals(intent.getAction())) {
            String registrationId = intent.getStringExtra("registration_id");
            String error = intent.getStringExtra("error");
            if (registrationId != null) {
                // Nothing stores the id here; Google's library saves it before calling
                // onRegistered.
                onRegistered(this, registrationId);
            } else if (intent.getStringExtra("unregistered") != null) {
                onUnregistered();
            } else if (ERROR_SERVICE_NOT_AVAILABLE.equals(error)) {
                // The result is dropped, so nothing is retried; Google's library schedules a retry
                // with backoff when onRecoverableError returns true.
                onRecoverableError(this, error);
            } else if (error != null) {
                onError(error);
            }
        } else if (ACTION_RECEIVE.equals(intent.getAction())) {
            if ("deleted_messages".equals(intent.getStringExtra("message_type"))) {
                onDeletedMessages();
            } else {
                onMessage(intent);
            }
        }
    }
}
