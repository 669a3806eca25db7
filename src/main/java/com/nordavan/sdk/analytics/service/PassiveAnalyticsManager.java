/*
 * Switches the EvtaRia and PlacerLocator providers on or off from account settings, using their
 * enum singleton instances. Both methods follow the same order. A global opt-out turns the
 * provider off. Otherwise the method acts only when the account flag differs from the provider's
 * isActive state, either initialising the provider with the account key and advertising id or
 * turning it off. Any Exception thrown inside is caught, posted as an error log message and
 * written to RumbleLogger, so it does not reach the caller.
 */
package com.nordavan.sdk.analytics.service;

import android.support.annotation.NonNull;

import com.nordavan.sdk.analytics.provider.EvtaRia;
import com.nordavan.sdk.analytics.provider.PlacerLocator;
import com.nordavan.sdk.core.common.Constants;
import com.nordavan.sdk.core.common.RumbleEventBus;
import com.nordavan.sdk.core.common.RumbleLogger;
import com.nordavan.sdk.core.common.Utils;
import com.nordavan.sdk.core.messages.LogMessage;
import com.nordavan.sdk.core.pojo.AccountInfoManagement;
import com.nordavan.sdk.core.settings.GeneralSettings;

import org.apache.commons.lang3.StringUtils;

/**
 * We use this class for handle passive analytics configuration, such as persona graph and placer.
 */

public enum PassiveAnalyticsManager {

    INSTANCE;

    private boolean mPlacerLocatorEnabled        = false;
    private boolean mEvtaRiaEnabled         = false;

    public void turnOnOffPersona(@NonNull AccountInfoManagement accountInfoManagement){
        try{
            EvtaRia evtaRia = EvtaRia.INSTANCE;
            // Opt-out is checked before any account data is read, so it turns the provider off
            // whatever the account says.
            if ( GeneralSettings.isOptOut() ) {
                evtaRia.turnOFF();
            }
            else {
                boolean personaOnNewValue = accountInfoManagement.getData().getPersonagraphon();
                // Comparing the flag with isActive() makes repeated calls with an unchanged flag
                // do nothing, so initWithKey is not run again.
                if ( evtaRia != null && evtaRia.isActive() != personaOnNewValue ) {

                    if (personaOnNewValue) {
                        String key = accountInfoManagement.getData().getPersonagraphandroid();
                        // A key that StringUtils.isBlank rejects (null, empty or whitespace only)
                        // just posts a warning and leaves the provider inactive.
                        if( StringUtils.isBlank(key) ) { //Sending Warning in sake of configuration mistakes//
                            RumbleEventBus.postEvent(new LogMessage("Warning : EvtaRia key is EMPTY, it will not turn on, check dashboard for correct key", LogMessage.LogType.enWarning));
                        }else {
                            evtaRia.initWithKey(key, Utils.getADID());
                        }
                    } else {
                        evtaRia.turnOFF();
                    }
                }
            }
        }catch (Exception e){
            String message = "Error while turnning on/off Persona Graph";
            RumbleEventBus.postEvent(new LogMessage(message, LogMessage.LogType.enError));
            RumbleLogger.e(Constants.TAG, message, e);

        }
    }

    public void turnOnOffPlacer(@NonNull AccountInfoManagement accountInfoManagement){
        try{
            PlacerLocator placerLocator = PlacerLocator.INSTANCE;
            if ( GeneralSettings.isOptOut() ) {
                placerLocator.turnOFF();
            }
            else {
                boolean placerOnNewValue = accountInfoManagement.getData().getPlaceron();
                if (placerLocator != null && placerLocator.isActive() != placerOnNewValue) {

                    if (placerOnNewValue) {
                        String key = accountInfoManagement.getData().getPlacerkey();
                        // The Placer key goes to initWithKey as given, with no blank check at this
                        // point.
                        placerLocator.initWithKey(key, Utils.getADID());
                    } else {
                        placerLocator.turnOFF();
                    }
                }
            }
        }catch (Exception e){
            String message = "Error while turnning on/off Placer";
            RumbleEventBus.postEvent(new LogMessage(message, LogMessage.LogType.enError));
            RumbleLogger.e(Constants.TAG, message, e);

        }
    }
}
