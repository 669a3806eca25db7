/*
 * Turns cell signal readings into location re-checks: each reading is written into the shared
 * StaticModeToggler fields, and resetLocationWatch is called when the signal changes enough.
 * createGson supplies the Gson with the SDK's date handling, which PlacerService also uses to
 * parse server error bodies.
 */
package com.talsanix.client;

import android.telephony.SignalStrength;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;

public class TogglerSignalStrengthCallback implements SignalStrengthCallback {
	private StaticModeToggler toggler;
	
	TogglerSignalStrengthCallback(StaticModeToggler toggler) {
		this.toggler = toggler;
	}
	
	public TogglerSignalStrengthCallback() { }
	
    public static Gson createGson() {
        GsonBuilder builder = new GsonBuilder();
        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        builder.registerTypeAdapter(Date.class, new DateDeserializer());
        return builder.create();
    }
	
	@Override
	public final void onSignalStrength(SignalStrength signalStrength) {
		toggler.cellSignalCheckPending = false;
		int signalStrengthValue;
		if (signalStrength.isGsm()) {
			// GSM strength is doubled, e.g. 10 becomes 20, before the comparison below.
			signalStrengthValue = signalStrength.getGsmSignalStrength() << 1;
		} else {
			signalStrengthValue = signalStrength.getCdmaDbm();
		}
		boolean checkLocation = false;
		toggler.lastSignalStrengthTime = System.currentTimeMillis();
		// The first reading only sets the baseline and never triggers a check.
		if (toggler.prevSignalStrength == null) {
			toggler.prevSignalStrength = signalStrengthValue;
		} else {
			// A reading of 62 on either side always triggers, whatever the difference.
			if (signalStrengthValue == 62 || toggler.prevSignalStrength == 62) 
			{
				checkLocation = true;
			} else if (Math.abs(toggler.prevSignalStrength - signalStrengthValue) >= 12) {
				checkLocation = true;
			}
		}
		PlacerLog.logDebugMessage("onSignalStrengthsChanged() checkLocation=" + checkLocation + "strength= " + signalStrengthValue + " mPrevSignalCheck="+ toggler.prevSignalStrength);
		// The baseline is updated after the log, so the log still shows the previous reading.
		toggler.prevSignalStrength = signalStrengthValue;
		if (checkLocation) {
			toggler.resetLocationWatch();
		}
	}
}
