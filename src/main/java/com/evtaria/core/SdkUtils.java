package com.evtaria.core;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import com.evtaria.sensor.service.DeviceIdentity;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkUtils {
	private static final String logTag = SdkUtils.class.getSimpleName();
	private static JSONObject deviceInfo;
	private SdkUtils() {
		
	}

	/**
	 * Generate a random UUID string.
	 */
	public static String generateUuid(){
        return UUID.randomUUID().toString();
    }
	/**
	 * Generate a random password of 7 to 32 characters. It always contains one upper-case letter,
	 * one digit and one special character; the remaining positions are lower-case letters.
	 * The parameters are not used.
	 */
	public static String generatePassword(
	        int minAlpha, int maxAlpha, int minDigits, int maxDigits, int minSpecial
	        ){
	    String alphaUpperCharacters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	    String alphaLowerCharacters = "abcdefghijklmnopqrstuvwxyz";
	    String digitCharacters = "0123456789";
	    String specialCharacters = "!@#$%^&*_=+-/";

	    SecureRandom random = new SecureRandom();

	    // nextInt(26) gives 0 to 25, so the length runs from 7 to 32; the minimum of 7 leaves room
	    // for the three required characters.
	    int size = random.nextInt(26) + 7;
	    char[] password = new char[size];

	    for (int i=0; i<1;i++){
	        // Each required character goes to a slot that is still unset, so the upper-case
	        // letter, digit and special character never overwrite one another.
	        int nextIndex = nextUnusedIndex(random, size, password);
	        password[nextIndex] = alphaUpperCharacters.charAt(
	                random.nextInt(alphaUpperCharacters.length()));
	    }

	    for (int i=0; i<1;i++){
	        int nextIndex = nextUnusedIndex(random, size, password);
	        password[nextIndex] = digitCharacters.charAt(
	                random.nextInt(digitCharacters.length()));
	    }

	    for (int i=0; i<1;i++){
	        int nextIndex = nextUnusedIndex(random, size, password);
	        password[nextIndex] = specialCharacters.charAt(
	                random.nextInt(specialCharacters.length()));
	    }

	    // fill every position still unset with a lower-case letter
	    for (int i=0; i<size;i++){
	        if(password[i] == 0){
	            password[i] = alphaLowerCharacters.charAt(
	                    random.nextInt(alphaLowerCharacters.length()));
	        }
	    }

	    return new String(password);
	}

	// picks a random index whose character has not been set yet
	private static int nextUnusedIndex(
	        SecureRandom random, int size, char[] password
	        ){
	    // This loops until it hits a free slot, so it ends only while at least one slot is 0; the
	    // callers fill at most 2 of 7 or more slots before calling it.
	    int nextPosition = random.nextInt(size);
	    while(true){
	        if(password[nextPosition] == 0){
	               break;
	        }
	        nextPosition = random.nextInt(size);
	    }
	    return nextPosition;
	}

	/**
	 * Returns the stored device id. When none is stored, falls back to ANDROID_ID,
	 * then to the telephony device id and finally to a random UUID.
	 */
	public static String getPersistentDeviceId(Context context) {
		String deviceId;
		deviceId =  DeviceIdentity.getDeviceId(context);	
		PgLogger.INSTANCE.debug(logTag,"Id : "+deviceId);
		if(TextUtils.isEmpty(deviceId)){
			// Any ANDROID_ID other than the fixed value below is returned as is, including null.
			deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if ("9774d56d682e549c".equals(deviceId)) {
	            // this fixed ANDROID_ID value is not used as an id
	          deviceId = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();

	          if(deviceId == null){
	              // Nothing here stores this value, so when it is reached each call can return a
	              // different UUID.
	              deviceId = UUID.randomUUID().toString();
	          }
			}
			PgLogger.INSTANCE.debug(logTag,"Persistent Id : "+deviceId);
		}
		return deviceId;
	}

	/**
	 * Receives the advertising id lookup result: status 0 on success,
	 * 4 when the id is not available and 2 on an unexpected error.
	 */
	public interface AdIdCallback {
		void onResult(int status,String adid, boolean isLimitTracking);
	}

	/**
	 * Looks up the Google advertising id and the limit ad tracking flag by reflection
	 * on a new thread and passes them to the callback.
	 */
	public static void fetchAdvertisingId(final Context context, final AdIdCallback callback){
		// getAdvertisingIdInfo blocks, so it runs on this worker thread, and the callback is also
		// invoked on this thread.
		new Thread() {
			@Override
			public void run() {
				// The looper is quit after the callback, so Looper.loop() below returns and the
				// thread ends.
				Looper.prepare();
				int rc = 4;
				String advertiserId = null;
				boolean isLimitAdTrackingEnabled = false;
				try {
					// The class is loaded by reflection; when it is absent, ClassNotFoundException
					// gives status 4.
					Class<?> advertisingIdClientClassReflected = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
					PgLogger.INSTANCE.debug("PGUtils", "Reflection:AdvertisingIdClient class: " + advertisingIdClientClassReflected);
					if(null != advertisingIdClientClassReflected){
						Method getAdvertisingIdInfoMethodReflected = advertisingIdClientClassReflected.getMethod("getAdvertisingIdInfo",
								Context.class);
						PgLogger.INSTANCE.debug("PGUtils", "Reflection:getAdvertisingIdInfoMethod " + getAdvertisingIdInfoMethodReflected);
						if(null != getAdvertisingIdInfoMethodReflected){
							Object adInfo = getAdvertisingIdInfoMethodReflected.invoke(null, new Object[] {context});

							PgLogger.INSTANCE.debug("PGUtils", "Reflection:adInfo " + adInfo);
							if(null != adInfo){
								Class<? extends Object> infoClazz = adInfo.getClass();
								final Method isLimitAdTrackingEnabledReflected = infoClazz.getMethod("isLimitAdTrackingEnabled");
								final Method getAdvertisingIdReflected = infoClazz.getMethod("getId");
								isLimitAdTrackingEnabled = (Boolean) isLimitAdTrackingEnabledReflected.invoke(adInfo);
								advertiserId = (String) getAdvertisingIdReflected.invoke(adInfo);
								PgLogger.INSTANCE.debug("PGUtils", "Reflection:isLAT " + isLimitAdTrackingEnabled + " id:"+advertiserId);
								rc = 0;
							}else rc =4;
						}else rc= 4;
					}else rc = 4;
				}catch(ClassNotFoundException cnfe){
					PgLogger.INSTANCE.debug("PGUtils", "Class not found excpetion loading: AdvertisingIdClient");
					rc = 4;
				}catch(Exception e){
					PgLogger.INSTANCE.debug("PGUtils", "getAdvertisingIdDetails Unkown exception "+e.toString());
					rc = 2;
				}
				callback.onResult(rc, advertiserId, isLimitAdTrackingEnabled);
				Looper.myLooper().quit();
				Looper.loop();

			}
		}.start();
	}
	public static String getSdkVersion() {
		return "1.17.2-b1";
	}

	/**
	 * Gets the basic device info: operating system, model, device ids and manufacturer.
	 */
	public static JSONObject getDeviceInfo(Context context){
		// The same static object is reused and changed on every call, so every caller shares it.
		if(null==deviceInfo) deviceInfo = new JSONObject();
		try{
			// putOpt skips a null value, so a key already set by an earlier call keeps its old
			// value.
			deviceInfo.putOpt("operating_system", "android "+Build.VERSION.RELEASE);
			deviceInfo.putOpt("model", Build.MODEL);
			deviceInfo.putOpt("device_id", DeviceIdentity.getDeviceId(context));
			deviceInfo.putOpt("device_id_type", DeviceIdentity.getDeviceIdType(context));
			String alternateId = DeviceIdentity.getAlternateDeviceId(context);
			// The alternate keys are removed when the id is empty, so no earlier value stays.
			if(!TextUtils.isEmpty(alternateId)){
				deviceInfo.putOpt("alternate_device_id", alternateId);
				deviceInfo.putOpt("alternate_device_id_type", DeviceIdentity.getAlternateDeviceIdType(context));
			}else {
				deviceInfo.remove("alternate_device_id");
				deviceInfo.remove("alternate_device_id_type");
			}
			deviceInfo.putOpt("manufacturer", Build.MANUFACTURER);

		}catch(JSONException e){
			PgLogger.INSTANCE.debug(logTag, e.getMessage());
		}

		return deviceInfo;
	}

	public static String getTimestamp(){
		 Date date = new Date( System.currentTimeMillis() );
		    // "HH" is the 24-hour clock, formatted in the default time zone.
		    SimpleDateFormat df= new SimpleDateFormat( "HH:mm:ss dd-MM-yyyy" );
		    return df.format(date);
	}
	public static boolean hasTestSettings(Context ctx){
		boolean rc = false;
		ClassLoader cl = ctx.getClassLoader();
		try {
			PgLogger.INSTANCE.debug("PGUtils", "Loading class: "+ "com.evtaria.api.debug.PGTestSettings");
			Class<?> ts = cl.loadClass("com.evtaria.api.debug.PGTestSettings");
			// This returns true only when the class loads and its no-argument constructor can be
			// called; any exception thrown by that constructor reaches the caller.
			ts.newInstance();
			rc = true;
		} catch (ClassNotFoundException e) {
			PgLogger.INSTANCE.debug("PGUtils", "Class not found excpetion loading: "+ "com.evtaria.api.debug.PGTestSettings");
		} catch (InstantiationException e) {
			PgLogger.INSTANCE.debug("PGUtils", "InstantiationException excpetion loading: "+ "com.evtaria.api.debug.PGTestSettings");
		} catch (IllegalAccessException e) {
			PgLogger.INSTANCE.debug("PGUtils", "Ill excpetion loading: "+ "com.evtaria.api.debug.PGTestSettings");
		}
		return rc;
	}
}
