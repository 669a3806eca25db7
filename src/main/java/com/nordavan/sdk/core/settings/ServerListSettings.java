package com.nordavan.sdk.core.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.nordavan.sdk.core.common.Constants;
import com.nordavan.sdk.core.common.RumbleEventBus;
import com.nordavan.sdk.core.common.RumbleLogger;
import com.nordavan.sdk.core.messages.LogMessage;
import com.nordavan.sdk.core.messages.ServerListSetMessage;
import com.nordavan.sdk.core.network.INetworkRequestManager;
import com.nordavan.sdk.core.network.NetworkManagerFactory;
import com.nordavan.sdk.core.service.SDKManagerService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton holding the server list of the current environment, loaded from
 * SDKManagerService.getServersListUrl() and kept as its JSON text in private shared preferences.
 * The list names the account info address, with "{appId}" standing for the app id.
 */
public final class ServerListSettings {
    private static final String SERVER_LIST_SHARED_PREFS = "server_list_prefs";
    private static final String SERVER_LIST_JSON = "server_list_json";
    private static final String ACCOUNT_INFO_URL = "AccountInfoUrl";
    private static ServerListSettings mInstance = new ServerListSettings();
    private JSONObject mServerList;

    private ServerListSettings() {
    }

    public static ServerListSettings getInstance() {
        return mInstance;
    }

    /**
     * Loads the list from the network. When that fails, the list kept from an earlier load is
     * used. Once a list is set, a sticky ServerListSetMessage announces it.
     */
    public void init() {
        final String url = SDKManagerService.getServersListUrl();
        RumbleLogger.v(Constants.TAG, "server list load attempt from :" + url);
        NetworkManagerFactory.getNetworkManager().addJsonRequest(url, new INetworkRequestManager.OnNetworkJsonResponseListener() {
            @Override
            public void onNetworkJsonResponse(JSONObject jsonResponse) {
                getPrefs().edit().putString(SERVER_LIST_JSON, jsonResponse.toString()).apply();
                setServerList(jsonResponse);
            }

            @Override
            public void onNetworkError(String errorMessage) {
                RumbleLogger.e(Constants.TAG, "Failed loading server list: " + errorMessage);
                String stored = getPrefs().getString(SERVER_LIST_JSON, null);
                if (stored != null) {
                    try {
                        setServerList(new JSONObject(stored));
                        return;
                    } catch (JSONException e) {
                        RumbleLogger.e(Constants.TAG, "Failed parsing stored server list", e);
                    }
                }
                RumbleEventBus.postEvent(new LogMessage(String.format("Server list unavailable from %s", url), LogMessage.LogType.enError));
            }
        });
    }

    private void setServerList(JSONObject serverList) {
        mServerList = serverList;
        RumbleEventBus.postStickyEvent(new ServerListSetMessage(this));
    }

    /**
     * The account info address for the current app id, or null before a list is set.
     */
    public String getAccountInfoUrl() {
        if (mServerList == null || !mServerList.has(ACCOUNT_INFO_URL)) {
            return null;
        }
        return mServerList.optString(ACCOUNT_INFO_URL).replace("{appId}", Uri.encode(SDKManagerService.getAppID()));
    }

    /**
     * Removes the stored list; the one in memory stays until the next load.
     */
    public static void clearPrefs() {
        getPrefs().edit().remove(SERVER_LIST_JSON).commit();
        RumbleLogger.v(Constants.TAG, "Clear ServerListSettings from prefs");
    }

    private static SharedPreferences getPrefs() {
        return SDKManagerService.getAppContext().getSharedPreferences(SERVER_LIST_SHARED_PREFS, Context.MODE_PRIVATE);
    }
}
