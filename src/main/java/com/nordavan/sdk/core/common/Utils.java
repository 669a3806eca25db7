package com.nordavan.sdk.core.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.nordavan.sdk.core.service.SDKManagerService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

/**
 * Device, text and data helpers of the SDK. Those that read the device need the app context to be
 * set in SDKManagerService.
 */
public final class Utils {
    private static final String DEVICE_PREFS = "rumble_device_prefs";
    private static final String ADID = "adid";

    private Utils() {
    }

    /**
     * Takes the JSON out of a JSONP answer such as {@code callback({...});}. Text that already
     * starts as JSON, or holds no parentheses, is returned trimmed.
     */
    public static String cleanJsonPSyntax(String response) {
        String text = response.trim();
        int open = text.indexOf('(');
        int close = text.lastIndexOf(')');
        if (text.startsWith("{") || text.startsWith("[") || open < 0 || close < open) {
            return text;
        }
        return text.substring(open + 1, close).trim();
    }

    /**
     * True on a large or extra large screen.
     */
    public static boolean isTablet() {
        Context context = SDKManagerService.getAppContext();
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * The advertising id. Google Play services, which hands it out, is not part of this build, so
     * the id is one made for this install and kept in the app's private preferences until its data
     * is cleared.
     */
    public static synchronized String getADID() {
        SharedPreferences prefs = SDKManagerService.getAppContext().getSharedPreferences(DEVICE_PREFS, Context.MODE_PRIVATE);
        String adid = prefs.getString(ADID, null);
        if (adid == null) {
            adid = UUID.randomUUID().toString();
            prefs.edit().putString(ADID, adid).commit();
        }
        return adid;
    }

    /**
     * The device's first address that is neither loopback nor link-local, or null when it has
     * none.
     */
    public static String getGlobalIPAddress() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && !address.isLinkLocalAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            RumbleLogger.e(Constants.TAG, "Failed reading the device IP address", e);
        }
        return null;
    }

    public static String getDeviceID() {
        return Settings.Secure.getString(SDKManagerService.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceModel() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * The object as indented JSON, or its toString when it can't be written as JSON.
     */
    public static String prettifyJson(Object object) {
        try {
            return new ObjectMapper().enable(SerializationFeature.INDENT_OUTPUT).writeValueAsString(object);
        } catch (JsonProcessingException e) {
            RumbleLogger.e(Constants.TAG, "Failed writing json", e);
            return String.valueOf(object);
        }
    }

    /**
     * The time in UTC, e.g. 2016-03-01T10:15:30.250Z.
     */
    public static String getTimeStampInISO8601Format(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    /**
     * The bytes compressed with gzip.
     */
    public static byte[] compressByteArray(byte[] bytes) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(bytes.length);
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(bytes);
        }
        return out.toByteArray();
    }
}
