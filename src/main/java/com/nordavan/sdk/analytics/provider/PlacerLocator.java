/*
 * Singleton wrapping the location client. Init activates it with a key, sets the user id, marks it
 * active and announces the start on the event bus; turning off deactivates it and clears the flag.
 * Each client call is wrapped so that a failure becomes an error log message on the bus and a
 * logger entry instead of an exception.
 */
package com.nordavan.sdk.analytics.provider;

import android.content.Context;

import com.talsanix.client.Placer;
import com.nordavan.sdk.analytics.messages.PassiveAnalyticsProviderInitMessage;
import com.nordavan.sdk.core.common.RumbleEventBus;
import com.nordavan.sdk.core.common.RumbleLogger;
import com.nordavan.sdk.core.messages.LogMessage;
import com.nordavan.sdk.core.service.SDKManagerService;

/**
 * Manage the state of the Placer
 */
public enum PlacerLocator {
    INSTANCE;

	/**
	 * Captured once when the enum class is initialized, so the SDK context must already be
	 * available the first time this enum is used.
	 */
	public static Context mAppContext = SDKManagerService.getAppContext();
	private boolean mIsActive;

	public void initWithKey (String key, String userID) {
        try {
            Placer.activateWithKey(mAppContext, key);
            // setUserID catches its own failures, so activation still counts as successful when
            // the user id cannot be set.
            setUserID(userID);
            mIsActive = true;
            RumbleEventBus.postEvent(new PassiveAnalyticsProviderInitMessage(this));

        } catch (Exception e) {
            String error = "Could not initialize Placer SDK";
            RumbleEventBus.postEvent(new LogMessage(error, LogMessage.LogType.enError));
            RumbleLogger.e("rumble-sdk",error, e);
        }
	}

	public void setUserID(String userID) {
		try {
			Placer.setUserId(userID);
		}  catch (Exception e) {
			String error = "Could not set Placer user id";
			RumbleEventBus.postEvent(new LogMessage(error, LogMessage.LogType.enError));
			RumbleLogger.e("rumble-sdk",error, e);
		}
	}


    public void turnOFF() {
        try {
            Placer.deactivate(mAppContext);
            // Cleared only after deactivation returns; if it throws, the provider stays reported
            // as active.
            mIsActive = false;
            RumbleEventBus.postEvent(new LogMessage("Placer is Off"));
        } catch (Exception e) {
            String error = "Could not deactivate Placer";
            RumbleEventBus.postEvent(new LogMessage(error, LogMessage.LogType.enError));
            RumbleLogger.e("rumble-sdk",error, e);
        }
    }

	public void pause () {
	}

	public void resume () {
	}

	/**
	 * return true if Placer is active
	 */
	public boolean isActive () {
		return mIsActive;
	}
}
