/*
 * Handles Google Cloud Messaging callbacks from GCMBaseIntentService. Each incoming message is
 * rebroadcast inside the app under the MESSAGE_RECEIVED action. Registration and unregistration
 * store or clear the registration id in PersistentData, and registration also starts PlacerService
 * with a USER_UPDATE action. The sender id is read from the gcm_sender_id key of the
 * placer.properties asset. Errors are only logged.
 */
package com.talsanix.android.gcm;

import android.content.Context;
import android.content.Intent;

import com.talsanix.client.PersistentData;
import com.talsanix.client.PlacerLog;
import com.talsanix.client.PlacerService;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class GCMIntentService extends GCMBaseIntentService {

  private static final String TAG = "GCMIntentService";

  @Override
  protected final void onMessage(final Intent intent) {
    PlacerLog.logInfo("Received message");

    // set the intent action
    intent.setAction("com.talsanix.android.action.MESSAGE_RECEIVED");

    // broadcast the intent
    final Intent broadcastIntent = new Intent();
    // A new intent carries only the extras, under the MESSAGE_RECEIVED action, to this app's own
    // receivers registered for that action.
    broadcastIntent.setAction("com.talsanix.android.action.MESSAGE_RECEIVED");
    broadcastIntent.setPackage(this.getPackageName());
    // Only the extras are copied, so receivers read the message payload from the broadcast's
    // extras.
    broadcastIntent.putExtras(intent.getExtras());
    this.sendBroadcast(broadcastIntent);
  }

  @Override
  protected final void onDeletedMessages() {
    PlacerLog.logInfo("Received deleted messages notification");
  }

  @Override
  public final void onError(final String errorId) {
    PlacerLog.logInfo("Received error: " + errorId);
  }

  @Override
  protected final boolean onRecoverableError(final Context context, final String errorId) {
// log message
    PlacerLog.logInfo("Received recoverable error: " + errorId);
    // The base class decides whether registration is retried after this error.
    return super.onRecoverableError(context, errorId);
  }

  @Override
  protected final String[] getSenderIds(final Context context) {
    // try-with-resources closes the asset stream both on return and on failure.
    try (InputStream propertiesStream =
              context.getResources().getAssets().open("placer.properties")) {
      // load properties from inputstream
      Properties props = new Properties();
      props.load(propertiesStream);
      // Exactly one sender id is returned; if the key is absent, the array holds null.
      return new String[] {
              props.getProperty("gcm_sender_id")
      };

    } catch (IOException e) {
      e.printStackTrace();
      // A missing or unreadable asset becomes an unchecked exception instead of an empty sender
      // list.
      throw new IllegalStateException("Failed to open 'placer.properties' in assets folder");
    }
  }

  /**
   * Clears the stored registration id after unregister
   */
  @Override
  protected final void onUnregistered() {
    PlacerLog.logInfo("Device unregistered");

    PersistentData persistentData =
      PersistentData.getInstance(GCMIntentService.this);
    // Storing null marks the device as having no registration id.
    persistentData.setGcmRegId(null);
  }

  @Override
  protected final void onRegistered(final Context context, final String registrationId) {
    PlacerLog.logInfo("Device registered");

    PersistentData persistentData =
      PersistentData.getInstance(GCMIntentService.this);
    // The id is saved before PlacerService is started, so the service can read the new value when
    // it handles USER_UPDATE.
    persistentData.setGcmRegId(registrationId);

// notify the service that the user data changed
    Intent intent = new Intent();
    // An explicit class target delivers the intent only to PlacerService, which receives the
    // USER_UPDATE action.
    intent.setClass(context, PlacerService.class);
    intent.setAction("com.talsanix.action.USER_UPDATE");
    context.startService(intent);
  }

  @Override
  public void onCreate() {
    super.onCreate();
  }

}
