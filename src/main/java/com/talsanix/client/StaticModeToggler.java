/*
 * Decides from a stream of location fixes whether the device has stayed in one place ("static
 * mode"), and throttles network and GPS location requests to match. onLocation checks each fix
 * against a small buffer of recently kept fixes. When every buffered fix lies within tolerance of
 * the new one for more than fourteen minutes, it calls enterStaticMode, which may start GPS and
 * saves the whole object as JSON. Each call to checkNetworkLocations turns network updates on or
 * off, cancels a GPS request after a minute, and reports when a static check is due. One instance
 * lives in a static field and is restored from preferences by getInstance; the static flag itself
 * is a static field, mirrored into wasStaticMode for persistence.
 */
package com.talsanix.client;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talsanix.android.MonitorEventHandlers.WifiMonitorHandler;
import com.talsanix.client.entities.LocationDeserializer;
import com.talsanix.client.entities.LocationSerializer;
import com.talsanix.client.entities.SkinnyLocation;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class StaticModeToggler {
	
	/**
	 * Transient, so Gson skips it when saving and loading; init must set it again after a restore.
	 */
	private transient Context context;
	/**
	 * Persisted copy of the static isStatic flag, since Gson does not serialize static fields;
	 * init copies it back.
	 */
	private boolean wasStaticMode = false;
	/**
	 * Timestamp of the last fix that was not a duplicate, compared with each new fix to drop
	 * repeated timestamps.
	 */
	private long lastLocationTimestamp;
	private long lastResetTime = System.currentTimeMillis();
	/**
	 * A value above zero marks an outstanding GPS request; checkNetworkLocations cancels GPS one
	 * minute after it and resets this to -1.
	 */
	private transient long gpsRequestTimestamp = -1;
	/**
	 * Set on entering static mode; checkNetworkLocations returns true once after a minute has
	 * passed, then sets it back to -1.
	 */
	private long staticCheckTimestamp = -1;
	/**
	 * Loaded lazily from preferences in enterStaticMode; newest position first, trimmed to fewer
	 * than 50 entries.
	 */
	private LinkedList<SkinnyLocation> gpsInvokationPositions = null;
	/**
	 * Restarted when network updates are re-registered or a network fix arrives;
	 * checkNetworkLocations treats 15 minutes without a restart as a sign that fixes are not
	 * arriving.
	 */
	private long registeredTimestamp = System.currentTimeMillis();
	@SuppressWarnings("unused")
	private boolean locationFlag;
	/**
	 * Counts fixes since the last turn-off check; shouldTurnOffNetworkLocations unregisters
	 * network updates when it is above zero.
	 */
	private int locationCount = 0;
	@SuppressWarnings("unused")
	private String wifiNetwork;
	@SuppressWarnings("unused")
	private long lastLocationTime;
	@SuppressWarnings("unused")
	private long cellSignalRequestTimestamp = -1;
	transient long lastSignalStrengthTime = -1;
	/**
	 * Tower recorded on entering static mode; while static with no wifi, a different tower means
	 * the device has moved.
	 */
	private String cellTowerId;
	/**
	 * Zero selects the first 15-minute arrival check; after that, resets repeat every 30 minutes
	 * from lastResetTime until a network fix clears it.
	 */
	private transient int resetRequestCounter = 0;
	/**
	 * Kept fixes, newest at the head (push) and oldest at the tail; static detection measures the
	 * time span between the two ends.
	 */
	private LinkedList<Location> recentLocations= new LinkedList<Location>();
	transient Integer prevSignalStrength = null;
	/**
	 * Persisted, so after a restore init sends again a signal-strength request that was still
	 * open.
	 */
	boolean cellSignalCheckPending = false;
	
    private transient MessageListener listener; 
	
	private transient SignalStrengthCallback signalListener = null;
	
	
	private StaticModeToggler(Context context, MessageListener listener) {
		init(context, listener);
	}
	
	private static int logOwnGpsLocation(Location location) {
		PlacerLog.logDebugMessage("onOwnGpsLocation() enter. Lat=" + location.getLatitude() + 
        		" Lon=" + location.getLongitude() + " Accuracy=" + location.getAccuracy() +
        		" provider="+ location.getProvider());
		return 3;
	}	
	
	private static final String PAST_GPS_INVOCATION_TAG = "past_gps_invokation";
	private static final String LOCATION_TOGGLER_TAG = "toggler_state_on_last_static";
	private static final int MAX_GPS_INVOCATIONS_NEAR_POINT = 4;
	private static final int STATIC_DETECTION_WINDOW = (int)(DateUtils.MINUTE_IN_MILLIS * 14);
	private static final int MAXIMUM_TIME_WITHOUT_LOCATION_WHILE_STATIC = (int)(DateUtils.MINUTE_IN_MILLIS * 7);
	private static final int MAXIMUM_TIME_WITHOUT_LOCATION_WHILE_DYNAMIC = (int)(DateUtils.MINUTE_IN_MILLIS * 3);

	private static final String STATIC_TOLERANCE_KEY = "static_tolerance";
	private static final int CELL_SIGNAL_CHECK_INTERVAL = (int)(DateUtils.MINUTE_IN_MILLIS * 5);
	private static final int TURN_ON_NETWORK_LOCATION_TOLERANCE_FORCE = 2 * (int)DateUtils.HOUR_IN_MILLIS;
	private static boolean isStatic = false;
	
	private static StaticModeToggler instance = null;
	
	/**
	 * Later calls return the existing instance and ignore both arguments. The first call restores
	 * saved JSON using the Location adapters and falls back to a new instance if parsing throws.
	 * In both cases init re-attaches the transient context and listener.
	 */
	public static StaticModeToggler getInstance(Context context, MessageListener listener){
		if (instance == null){
			String locationTogglerObj = PersistentData.getStringPreference(context, LOCATION_TOGGLER_TAG, null);
			if (locationTogglerObj == null) {
				instance = new StaticModeToggler(context, listener);
			} else {
				try {
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.registerTypeAdapter(Location.class, new LocationDeserializer());
                    gsonBuilder.registerTypeAdapter(Location.class, new LocationSerializer());
                    instance = gsonBuilder.create().fromJson(locationTogglerObj, StaticModeToggler.class);
                    PlacerLog.logError("Location toggler fetched succefuly");
					instance.init(context, listener);
				} catch (Exception ex) {
					PlacerService.logException(ex);
					instance = new StaticModeToggler(context, listener);
				}
			}
		}
		return instance;
	}
	
	/**
	 * Writes back through setExtras so that a newly created bundle is actually attached to the
	 * fix.
	 */
	private static void setStaticTolerance(Location location, float tolerance) {
		Bundle b = location.getExtras();
		if (b == null) {
			b = new Bundle();
		}
		b.putFloat(STATIC_TOLERANCE_KEY, tolerance);
		location.setExtras(b);
		PlacerLog.logDebugMessage("Location tolerance value is" + tolerance);	
	}

	private static void setDebugString(Location location, String debugString) {
		Bundle b = location.getExtras();
		if (b == null) {
			b = new Bundle();
		}
		b.putString("debug_string", debugString);
		location.setExtras(b);
	}
	
	private void setListener(MessageListener listener) {
		this.listener = listener;
	}
	
	private void notifyListener(String message) {
		try {
			if (listener != null) {
				listener.onMessage(message);
			}	
		} catch (Exception ex) {
			PlacerService.logException(ex);
		}
	}	
	
	/**
	 * Uses the larger of the two stored tolerances, and a missing tolerance counts as 0. Example:
	 * tolerances 75 and 120 with fixes 100 m apart gives true; two untagged fixes match only at
	 * distance 0.
	 */
	private static boolean isWithinTolerance(Location refLocation, Location contestedLocation) {
		float tolerance = 0;
		if (refLocation.getExtras() != null) {
			tolerance = refLocation.getExtras().getFloat(STATIC_TOLERANCE_KEY, 0);
		}
		
		float contestedTolerance = 0;
		if (contestedLocation.getExtras() != null) {
			contestedTolerance = contestedLocation.getExtras().getFloat(STATIC_TOLERANCE_KEY, 0);
		}
		
		if (refLocation.distanceTo(contestedLocation) <= Math.max(tolerance, contestedTolerance)) {
			return true;
		}
		return false;
	}

	/**
	 * Must run after construction or restore: it copies wasStaticMode into the shared static flag
	 * and registers for updates. It also rebuilds the signal callback and re-sends a pending
	 * signal-strength request.
	 */
	private void init(Context context, MessageListener listener) {
		this.context = context;
		isStatic = wasStaticMode;
		PlacerReceiver.registerForUpdates(context);
		setListener(listener);
		signalListener = new TogglerSignalStrengthCallback(this);
		if (cellSignalCheckPending){
			cellSignalRequestTimestamp = System.currentTimeMillis();
			NetworkStateHelper.requestSignalStrength(context, signalListener);
		}
	}	
	
	public static boolean isStaticMode() {
		return isStatic;
	}
	
	/**
	 * Returns whether a GPS request was actually started. It also records wifi and cell baselines,
	 * saves the object, and starts the one-minute static-check timer.
	 */
	private boolean enterStaticMode(Location location) {
		PlacerLog.logDebugMessage("===========================================  Entering static mode =========================================================");
		isStatic = true;
		wasStaticMode = isStatic;

		Bundle b = location.getExtras();
		if (b == null) {
			b = new Bundle();
		}
		b.putBoolean("enter_static_mode", true);
		markStatic(location);
		
		wifiNetwork = NetworkStateHelper.getWifiNetwork(context);
		
		// Stores the current tower and requests signal strength, giving a baseline that
		// shouldTurnOnNetworkLocations later compares against.
		if (NetworkStateHelper.isCellularAvailable(context)) {
			cellTowerId = NetworkStateHelper.getCellTowerId(context);
			cellSignalRequestTimestamp = System.currentTimeMillis();
			NetworkStateHelper.requestSignalStrength(context, signalListener);
		}
		boolean requestGps = false;
		GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Location.class, new LocationDeserializer());
        gsonBuilder.registerTypeAdapter(Location.class, new LocationSerializer());
		Gson gson = gsonBuilder.create();
		
		// A fix with accuracy worse than 200 m always asks for GPS, without looking at the
		// history.
		if (location.hasAccuracy() && location.getAccuracy() > 200) {
			PlacerLog.logDebugMessage("Forcing GPS request");
			requestGps = true;
		} else if (isNonGpsProvider(location.getProvider())) {
			// skip GPS when it was already requested several times near this point
			Type gpsHistoryType = new GpsHistoryListType(this).getType();
			// Loads the history once; an empty preference, or JSON that parses to null, gives an
			// empty list.
			if (gpsInvokationPositions == null) {
				String pastGpsInvocationList = PersistentData.getStringPreference(context, PAST_GPS_INVOCATION_TAG, null);
				if (TextUtils.isEmpty(pastGpsInvocationList)) {
					gpsInvokationPositions = new LinkedList<SkinnyLocation>();
				} else {
					gpsInvokationPositions = gson.fromJson(pastGpsInvocationList, gpsHistoryType);
					if (gpsInvokationPositions == null) {
						gpsInvokationPositions = new LinkedList<SkinnyLocation>();
					}
				}
			}
			
			// Counts earlier GPS requests within 50 m of this fix and stops at 4. Example: four
			// earlier requests 30 m away give counter 4, so GPS is skipped.
			int counter = 0;
			for (SkinnyLocation loc : gpsInvokationPositions){
				float[] distance = new float[1];
				Location.distanceBetween(location.getLatitude(), location.getLongitude(), loc.lat, loc.lon, distance);
				if (distance[0] <= 50) {
					counter++;
				}	
				PlacerLog.logDebugMessage("Distance from other GPS invokation point is: " + distance[0]);
				if (counter >= MAX_GPS_INVOCATIONS_NEAR_POINT){
					break;
				}
			}
			if (counter < MAX_GPS_INVOCATIONS_NEAR_POINT) {
				requestGps = true;
			} else {
				PlacerLog.logDebugMessage("Skipping GPS request, already requested in this point");
			}
		} else if (!isNonGpsProvider(location.getProvider())) {
			requestGps = true;
		}
            
		// The timestamp, the 61-second cancel alarm and the history entry are recorded only if the
		// receiver reports that GPS was started.
		if (requestGps && PlacerReceiver.requestGpsLocations(context)) {
			gpsRequestTimestamp = System.currentTimeMillis();
			AlarmScheduler.getInstance(context).scheduleActionAlarm(61 * 1000, "com.talsanix.action.CANCEL_GPS");
			
			if (gpsInvokationPositions != null) {
				gpsInvokationPositions.push(new SkinnyLocation(location.getLatitude(), location.getLongitude()));
				// Trims the oldest entries from the tail, so at most 49 positions remain.
				while (gpsInvokationPositions.size() >= 50) {
					SkinnyLocation loc = gpsInvokationPositions.removeLast();
					PlacerLog.logDebugMessage("removing location from mGpsInokationsPositions:" + loc.lat + "," + loc.lon);
				}
			}
			PersistentData.putStringPreference(context, PAST_GPS_INVOCATION_TAG, gson.toJson(gpsInvokationPositions));
			
			requestGps = true;
		} else {
			requestGps = false;
		}
		// Saves the whole object so static state survives a restart; transient fields are left
		// out.
		PersistentData.putStringPreference(context, LOCATION_TOGGLER_TAG, gson.toJson(this));
		staticCheckTimestamp = System.currentTimeMillis();
		return requestGps;
	}

	/**
	 * Matches a substring, so relabelled names such as gps-fused-own-request count as GPS; a null
	 * provider throws NullPointerException.
	 */
	private static boolean isNonGpsProvider(String provider) {
		return !provider.contains(LocationManager.GPS_PROVIDER);
	}
	
	private static void markStatic(Location location) {
		Bundle b = location.getExtras();
		if (b == null) {
			b = new Bundle();
		}
		b.putBoolean("is_static", true);
		location.setExtras(b);
	}	
	private void unregisterNetworkLocations() {
		PlacerReceiver.unregisterPassiveUpdates(context);
	}
	private void markEnterStaticMode(Location location) {
		Bundle b = location.getExtras();
		if (b == null) {
			b = new Bundle();
		}
		b.putBoolean("enter_static_mode", true);
		markStatic(location);
	}
	/**
	 * Returns 2 when the fix is kept, static mode is entered, or the fix came from the app's own
	 * GPS request; otherwise it returns 1. It keeps or discards the fix, updates the buffer, and
	 * enters or leaves static mode.
	 */
	public final int onLocation(String action, Location location, long origTime) {
		lastLocationTime = System.currentTimeMillis();
		int ret = 1;
		boolean isFirstLocation = false;
		PlacerLog.logDebugMessage("onLocation() enter. Lat=" + location.getLatitude() + 
				" Lon=" + location.getLongitude() + " Accuracy=" + location.getAccuracy() +
				" provider="+ location.getProvider());

		++locationCount;
		String provider = location.getProvider();
		// Fused fixes with nonzero speed get a provider name containing gps, so isNonGpsProvider
		// treats them as GPS. Other passive fixes get a -passive suffix instead.
		if ((location.getSpeed() > 0) && provider.contains("fused")) {
			if (action.equals("com.talsanix.action.LOCATION_CHANGE_OWN_GPS")) {
				location.setProvider("gps-fused-own-request");
			} else if (action.equals("com.talsanix.action.LOCATION_CHANGE")) {
				location.setProvider("gps-fused-network-request");
			} else if (action.equals("com.talsanix.action.LOCATION_CHANGE_PASSIVE")) {
				location.setProvider("gps-fused-passive");
			}
		} else if (action.equals("com.talsanix.action.LOCATION_CHANGE_PASSIVE")) {
			location.setProvider(location.getProvider()+"-passive");
		}
		// A network fix shows that updates are arriving, so the arrival watchdog restarts.
		if (action.equals("com.talsanix.action.LOCATION_CHANGE")) {
			registeredTimestamp = System.currentTimeMillis();
			resetRequestCounter = 0;
		} else if (action.equals("com.talsanix.action.LOCATION_CHANGE_OWN_GPS")) {
			PlacerLog.logDebugMessage("onLocation() will store the GPS location and skip all tracking profile logic");
			if (isStatic) {
				markStatic(location);
			}
			return 2;
		}
		boolean keepLocation = false;
		Location lastLocation = recentLocations.size() == 0 ? null : recentLocations.peekFirst();
		String decisionString = "";
		float distanceToLast = 0;
		long timeDurationSinceLastLocation = Long.MAX_VALUE;
		if (lastLocation == null) {
			keepLocation = true;
			decisionString = "first location"; 
			isFirstLocation = true;
		} else if (lastLocationTimestamp == location.getTime()) {
			decisionString = "duplicate location timestamp";
			locationCount--;
		} else {
			lastLocationTimestamp = location.getTime();
			timeDurationSinceLastLocation = location.getTime() - lastLocation.getTime();
			distanceToLast = lastLocation.distanceTo(location);
			boolean locationsHaveAccuracy = lastLocation.hasAccuracy() && location.hasAccuracy();
			if (!locationsHaveAccuracy) {
				decisionString = "Locations don't have accuracy";
				keepLocation = true;
			} else {
				boolean lessThanMinuteBetweenLocations = timeDurationSinceLastLocation < DateUtils.MINUTE_IN_MILLIS;
				// A fix less than a minute after the last one is dropped when its accuracy is
				// worse. Example: last 50 m, new 60 m gives 54 > 50, so it is discarded.
				if (lessThanMinuteBetweenLocations && 0.9 * location.getAccuracy() > lastLocation.getAccuracy()) {
					decisionString = "Discarded (Less than minute and similiar accuracy) ";	
				} else if (distanceToLast > 3000) {
					decisionString = "big distance between locations";
					keepLocation = true;
				} else if (distanceToLast > 200 && timeDurationSinceLastLocation > (DateUtils.MINUTE_IN_MILLIS * 3)) {
					decisionString = "big distance between locations";
					keepLocation = true;
				} else if (timeDurationSinceLastLocation > (DateUtils.MINUTE_IN_MILLIS * 4)) {
					decisionString = "more than 4 minutes between locations";
					keepLocation = true;
				} else if (location.getAccuracy() < 0.9 * lastLocation.getAccuracy()) {
					decisionString = "better accuracy";
					keepLocation  = true;						
				} else {
					decisionString = "location was filtered by classic filters";
				}
			}			
		}
		
		if (!keepLocation) {
			PlacerLog.logDebugMessage("onLocation() discarded location: " + decisionString); 
		}
		
		boolean nearAllBuffer = true;
		boolean nearAnyBuffer = true;
		if (keepLocation && !isFirstLocation) {
			// Tolerance is 1.25 × accuracy, clamped to 75–3000 m. Example: accuracy 40 gives 50,
			// raised to 75; accuracy 400 gives 500.
			long toleranceByAccuracy = Math.round(1.25 * location.getAccuracy());  
			
			float thresholdToClear = Math.min(Math.max(toleranceByAccuracy, 75), 3000);
			
			setStaticTolerance(location, thresholdToClear);
			
			if (recentLocations.size() > 0) {
				final List<Location> notClose = new ArrayList<Location>(recentLocations.size());
				final  List<Location> close = new ArrayList<Location>(recentLocations.size());
				final List<Location> toBeRemoved = new ArrayList<Location>(recentLocations.size());
				boolean removeAllFromNow = false;
				// Scans from newest to oldest. From the first fix that is not close, that fix and
				// every older one are marked for removal, even close ones. Example: [close, far,
				// close] removes the last two.
				for (int i = 0;i < recentLocations.size(); i++){
					Location bufLoc = recentLocations.get(i);
					if (isWithinTolerance(location, bufLoc)) {
						close.add(bufLoc);
					} else {
						notClose.add(bufLoc);
						if (!removeAllFromNow){
							removeAllFromNow = true;
							PlacerLog.logDebugMessage("removeAllFromNow is now true. i=" + i);
						}
						
					}
					if (removeAllFromNow) {
						toBeRemoved.add(bufLoc);
					}
				}
				nearAllBuffer = notClose.size() == 0;
				nearAnyBuffer = close.size() > 0;
				
				if (nearAllBuffer) {
					// While static, a fix near every buffered fix is dropped unless more than two
					// hours have passed since the last fix or its accuracy is at least 10% better.
					if (isStatic && nearAllBuffer)  {
						if (timeDurationSinceLastLocation > TURN_ON_NETWORK_LOCATION_TOLERANCE_FORCE) {
							keepLocation = true;
							decisionString = "ping after 2 hours";
						} else if (location.getAccuracy() < 0.9 * lastLocation.getAccuracy()) {
							keepLocation = true; 
							decisionString = "better accuracy";
						} else {
							keepLocation = false;
							decisionString = "static mode, location thrown";
						}					
					}
					
					// Static mode starts only when not already static, with at least 3 buffered
					// fixes spanning more than 14 minutes up to this fix.
					long timeSinceOldestLocation = location.getTime() - recentLocations.peekLast().getTime();
					PlacerLog.logDebugMessage("Time since oldest location in buffer=" +  timeSinceOldestLocation + " ms");
					if (!isStatic && recentLocations.size() >= 3 && timeSinceOldestLocation > STATIC_DETECTION_WINDOW) {
						enterStaticMode(location);
						ret = 2;
					} else {
						ret = 1;
					}
				} else {
					// Moving away removes the far-and-older fixes. If the device was static, it
					// leaves static mode, clears the fix count and signal baseline, and saves the
					// object.
					if (!toBeRemoved.isEmpty()) {
						boolean result = recentLocations.removeAll(toBeRemoved);
						PlacerLog.logDebugMessage("cleared " + toBeRemoved.size() + " locations from buffer " +  result);
						if (isStatic){
							PlacerLog.logDebugMessage("Exiting static mode");
							isStatic = false;	
							wasStaticMode = isStatic;
							
							locationCount = 0;
							WifiMonitorHandler.resetVisitWifiCount();
							prevSignalStrength = null;
							PersistentData.putStringPreference(context, LOCATION_TOGGLER_TAG, new GsonBuilder()
									.registerTypeAdapter(Location.class, new LocationSerializer()).create().toJson(this));
						}
					}	
				}
		
			}
		}
		if (keepLocation) {
			String extrasString = "mLocationCount=" + locationCount
					+ ", OrigTime=" + origTime;
			setDebugString(location, extrasString);
			
			// After pushing, trims from the tail only while more than 4 fixes span over 14
			// minutes, so the buffer can grow during fast updates.
			recentLocations.push(location);
			while (recentLocations.size() > 4 &&
					((recentLocations.peekFirst().getTime() - recentLocations.peekLast().getTime()) > STATIC_DETECTION_WINDOW)){
				recentLocations.removeLast();
				PlacerLog.logDebugMessage("Removing location from buffer");
			}
			if (isStatic) {
				markStatic(location);
			}
			if (ret == 1) {
				ret = 2;
			}
		}
		PlacerLog.logDebugMessage("onLocation: keepLocation=" + keepLocation
				+ " reason: " + decisionString + "; distnace = " + distanceToLast
				+ "; BufferSize=" + recentLocations.size() + 
				" isNearAnyLocation=" + nearAnyBuffer + 
				" isNearAllLocation=" + nearAllBuffer);
		return ret;
	}
	
	/**
	 * After more than two hours without a fix, always returns true. While static it compares the
	 * current wifi network with the stored one, and with no wifi it falls back to comparing cell
	 * towers or to a 7-minute limit. While not static it returns true after 3 minutes.
	 */
	private boolean shouldTurnOnNetworkLocations() {
		boolean shouldTurnOn = true;
		
		long delta = System.currentTimeMillis() - lastLocationTime;
		String reason = "not enoug time passed from last location. delta=" + delta;  
		if (delta > TURN_ON_NETWORK_LOCATION_TOLERANCE_FORCE) {
			reason = "TURN_ON_NETWORK_LOCATION_TOLERANCE_FORCE passed";
		} else if (isStatic) {
			// This local copy shadows the field; the field holds the baseline from static entry
			// and is updated here when the network appears or changes.
			String wifiNetwork = NetworkStateHelper.getWifiNetwork(context);
			if (TextUtils.isEmpty(this.wifiNetwork)) {
				if (TextUtils.isEmpty(wifiNetwork)) {
					if (NetworkStateHelper.isCellularAvailable(context)) {
						
						// Returns true once a signal reading has arrived and the last request is
						// more than 30 minutes old.
						if (lastSignalStrengthTime > 0 && System.currentTimeMillis() - cellSignalRequestTimestamp > (30L * DateUtils.MINUTE_IN_MILLIS)) {
							reason = "cell signal detection timeout";
						} else if (TextUtils.isEmpty(cellTowerId)) {
							cellTowerId = NetworkStateHelper.getCellTowerId(context);
							reason = "no wifi - MAXIMUM_TIME_WITHOUT_LOCATION_WHILE_STATIC passed";
						} else if (cellTowerId.equals(NetworkStateHelper.getCellTowerId(context))) {
							// On the same tower, network updates stay off; signal strength is
							// requested again at most every 5 minutes and marked pending.
							if (System.currentTimeMillis() - cellSignalRequestTimestamp > CELL_SIGNAL_CHECK_INTERVAL) {
								reason = "same cell tower. going to check stregth";
								
								cellSignalRequestTimestamp = System.currentTimeMillis();
								NetworkStateHelper.requestSignalStrength(context, signalListener);
								cellSignalCheckPending = true;
								shouldTurnOn = false;
							} else {
								reason = "same cell tower. skipping signal strength check. mCellSignalRequestTimestamp=" + 
										cellSignalRequestTimestamp;
								shouldTurnOn = false;
							}
						} else {
							reason = "cell tower has changed";
							cellTowerId = NetworkStateHelper.getCellTowerId(context);	
						}
					} else {
						if (delta > MAXIMUM_TIME_WITHOUT_LOCATION_WHILE_STATIC) {
							reason = "no wifi - MAXIMUM_TIME_WITHOUT_LOCATION_WHILE_STATIC passed";
						} else {
							shouldTurnOn = false;
						}
					}
				} else {
					this.wifiNetwork = wifiNetwork;
					reason = "now connected to wifi";
				}
			} else {
				if (this.wifiNetwork.equals(wifiNetwork)) {
					reason = "Same wifi network";
					shouldTurnOn = false;
				} else {
					this.wifiNetwork = wifiNetwork;
					reason = "wifi changed";
				}
			}
		} else {
			if (delta > MAXIMUM_TIME_WITHOUT_LOCATION_WHILE_DYNAMIC){
				reason = "we are not static and MAXIMUM_TIME_WITHOUT_LOCATION_WHILE_DYNAMIC has passed";
			} else {
				shouldTurnOn = false;
			}
		}
		PlacerLog.logDebugMessage("shouldTurnOnNetworkLocations() delta=" + delta + " Ret value will be:" + shouldTurnOn + " Becuse  " + reason);
		return shouldTurnOn;
	}
	/**
	 * Returns true once any fix has been counted since the previous call, and resets the count to
	 * 0.
	 */
	private boolean shouldTurnOffNetworkLocations() {
		boolean ret = false;
		if (locationCount > 0){
			ret = true;
			locationCount = 0;
		}
		PlacerLog.logDebugMessage("shouldTurnOffNetworkLocations() mLocationCount=" + locationCount + " ret=" + ret); 
		return ret;
	}
	
	private void exitStaticMode() {
		PlacerLog.logDebugMessage("Exiting static mode");
		isStatic = false;	
		locationCount = 0;
		WifiMonitorHandler.resetVisitWifiCount();
		prevSignalStrength = null;
	}
	
	private void checkLocationsArriving() {
		boolean resetLocations = false;
		if (resetRequestCounter == 0) {
			if ((System.currentTimeMillis() - registeredTimestamp) > (15 * DateUtils.MINUTE_IN_MILLIS)) {
				PlacerLog.logError("Something is wrong. location is registered and locations doesnt seem to arrive");
				resetRequestCounter++;
				notifyListener("Network locations dont arrive");
				resetLocations = true;
			}
		} else if ((System.currentTimeMillis() - lastResetTime) > (30 * DateUtils.MINUTE_IN_MILLIS)) {
			resetRequestCounter++;
			PlacerLog.logError("Something is wrong. locations didn't arriver after a long time. mResetRequestCounter=" + resetRequestCounter);
			resetLocations = true;
		}
		if (resetLocations) {
			PlacerReceiver.unregisterNetworkUpdates(context);
			resetLocationWatch();
		}
	}
	
	private boolean isStaticCheckDue() {
		return isStatic && staticCheckTimestamp > 0
				&& System.currentTimeMillis() - staticCheckTimestamp > DateUtils.MINUTE_IN_MILLIS;
	}
	
	/**
	 * Network updates are turned off once fixes have arrived. If none arrive, the watchdog
	 * re-registers them after 15 minutes and then every 30 minutes. Inactive updates are turned on
	 * when shouldTurnOnNetworkLocations agrees.
	 */
	public final boolean checkNetworkLocations() {
		boolean ret;
		if (PlacerReceiver.isNetworkActive()) {
			ret = shouldTurnOffNetworkLocations();
			if (ret) {
				PlacerReceiver.unregisterNetworkUpdates(context);
			} else {
				boolean resetLocations = false;
				if (resetRequestCounter == 0) {
					if ((System.currentTimeMillis()  - registeredTimestamp) > (15 * DateUtils.MINUTE_IN_MILLIS)) {
						PlacerLog.logError("Something is wrong. location is registered and locations doesnt seem to arrive");
						resetRequestCounter++;
						resetLocations = true;
						notifyListener("Network locations dont arrive");
					}
				} else {
					if ((System.currentTimeMillis() - lastResetTime) > (30 * DateUtils.MINUTE_IN_MILLIS)) {
						resetRequestCounter++;
						resetLocations = true;
						PlacerLog.logError("Something is wrong. locations didn't arriver after a long time. mResetRequestCounter=" + resetRequestCounter);
					}
				}
				if (resetLocations){
					PlacerReceiver.unregisterNetworkUpdates(context);
					resetLocationWatch();
				}
			}
		} else {
			ret = shouldTurnOnNetworkLocations();
			if (ret) {
				resetLocationWatch();
			}
		}
		
		// Stops GPS one minute after enterStaticMode started it, in case the scheduled cancel
		// alarm has not run.
		if (gpsRequestTimestamp > 0 && System.currentTimeMillis() - gpsRequestTimestamp >= DateUtils.MINUTE_IN_MILLIS * 1) {
			PlacerReceiver.cancelGpsUpdates(context);
			gpsRequestTimestamp = -1;
		}
		
		// only the static-mode check decides the result
		boolean staticCheckDue = isStaticMode() && (staticCheckTimestamp > 0) && 
				(System.currentTimeMillis() - staticCheckTimestamp > DateUtils.MINUTE_IN_MILLIS);
		// True at most once per static entry, because the timestamp is cleared as soon as it
		// fires.
		if (staticCheckDue) {
			ret = true;	
			staticCheckTimestamp = -1;
		} else {
			ret = false;
		}
		return ret;
	}
	
	
	/**
	 * Gives both timers the same time, restarting the 15- and 30-minute watchdog clocks;
	 * resetRequestCounter is left as it is.
	 */
	final void resetLocationWatch() {
		lastResetTime = System.currentTimeMillis();
		registeredTimestamp = lastResetTime;
		PlacerReceiver.refreshLocationUpdates(context);
	}
	private void stopNetworkLocations() {
		PlacerReceiver.unregisterNetworkUpdates(context);
	}
	private void resetArrivalTimer() {
		registeredTimestamp = System.currentTimeMillis();
		resetRequestCounter = 0;		
	}
	
	/**
	 * Reports the span in whole minutes between the newest and oldest fix when more than 2 are
	 * buffered. Example: 14.5 minutes prints 14.
	 */
	public final String describeBuffer() {
		String ret = "Buf-Size:" + recentLocations.size(); 
		if (recentLocations.size() > 2) {
			ret = ret + " delta="+ ((recentLocations.getFirst().getTime() - recentLocations.getLast().getTime())/DateUtils.MINUTE_IN_MILLIS);
		}
		return ret;	
	}
}
