/*
 * Singleton that starts the persona graph agent with a key and an external user id, with sensor 2
 * enabled in its settings, then posts an init message on the event bus and marks itself active.
 * Turning it off disables sensor 2, logs the change and clears the flag. The flag only reflects
 * calls made through this enum.
 */
package com.nordavan.sdk.analytics.provider;

import android.app.Application;

import com.evtaria.api.PGAgent;
import com.evtaria.api.PGSensorState;
import com.evtaria.api.PGSettings;
import com.nordavan.sdk.analytics.messages.PassiveAnalyticsProviderInitMessage;
import com.nordavan.sdk.core.common.RumbleEventBus;
import com.nordavan.sdk.core.messages.LogMessage;
import com.nordavan.sdk.core.service.SDKManagerService;

/**
 * Manage the state of the reporting analytics to persona graph
 */
public enum EvtaRia {
    INSTANCE;
	private boolean mIsActive = false;

	public void initWithKey (String key, String userADID) {
		PGSettings pgSettings = PGSettings.getInstance();
		pgSettings.sensors = 2;
		pgSettings.appSensorState = PGSensorState.SENSOR_STATE_ENABLED;
		PGAgent.init((Application)SDKManagerService.getAppContext(), key, pgSettings);
		PGAgent.shareExternalUserId(userADID);
		RumbleEventBus.postEvent(new PassiveAnalyticsProviderInitMessage(this));

		// Set only after the agent calls return, so an exception from init or from sharing the id
		// leaves the provider reported as inactive.
		mIsActive = true;
	}

    public void turnOFF() {
        PGAgent.sensor(2, false);
        RumbleEventBus.postEvent(new LogMessage("Persona Graph is Off"));
		mIsActive = false;
    }

	/**
	 * return the last state of analytics
	 */
	public boolean isActive () {
		return mIsActive;
	}
}
