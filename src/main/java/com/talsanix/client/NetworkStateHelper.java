package com.talsanix.client;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.android.volley.VolleyError;

/**
 * What the device's networks are: online or not, the Wi-Fi network, the cell tower and its signal.
 */
public final class NetworkStateHelper {
    private NetworkStateHelper() {
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The prefix, then the status and body of the server's answer, or else the error itself. */
    public static String describeError(String prefix, VolleyError error) {
        if (error.networkResponse != null) {
            return prefix + " " + error.networkResponse.statusCode + " "
                    + (error.networkResponse.data == null ? "" : new String(error.networkResponse.data));
        }
        return prefix + " " + error.getClass().getSimpleName() + ": " + error.getMessage();
    }

    /** Hands the next signal strength update to the callback once. */
    public static void requestSignalStrength(Context context, SignalStrengthCallback callback) {
        TelephonyManager tm = telephony(context);
        if (tm != null) {
            tm.listen(new SignalStrengthListener(callback, tm), PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        }
    }

    /** The BSSID of the Wi-Fi network the device is connected to, or null. */
    public static String getWifiNetwork(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        return info == null ? null : info.getBSSID();
    }

    public static boolean isCellularAvailable(Context context) {
        TelephonyManager tm = telephony(context);
        return tm != null && tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /** The serving cell as "lac:cid" (GSM) or "sid:nid:bid" (CDMA), or null when unknown. */
    public static String getCellTowerId(Context context) {
        TelephonyManager tm = telephony(context);
        try {
            CellLocation cell = tm == null ? null : tm.getCellLocation();
            if (cell instanceof GsmCellLocation) {
                GsmCellLocation gsm = (GsmCellLocation) cell;
                return gsm.getLac() + ":" + gsm.getCid();
            }
            if (cell instanceof CdmaCellLocation) {
                CdmaCellLocation cdma = (CdmaCellLocation) cell;
                return cdma.getSystemId() + ":" + cdma.getNetworkId() + ":" + cdma.getBaseStationId();
            }
        } catch (SecurityException e) {
            PlacerService.logException(e);
        }
        return null;
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
