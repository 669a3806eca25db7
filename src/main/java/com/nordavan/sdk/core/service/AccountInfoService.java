/*
 * Keeps the account info model for the SDK. It rebuilds the model from memory or from private
 * shared preferences, and it reloads it from a URL once a matching server list message arrives.
 * Each response that parses is stored as raw JSON under one preferences key, so a later run can
 * rebuild the model without the network. Readiness is signalled by setting the base-class init
 * flag and posting an AccountInfoServiceInitMessage, which other services wait on.
 */
package com.nordavan.sdk.core.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.nordavan.sdk.core.common.IStorableJSON;
import com.nordavan.sdk.core.common.RumbleEventBus;
import com.nordavan.sdk.core.common.RumbleLogger;
import com.nordavan.sdk.core.common.Utils;
import com.nordavan.sdk.core.messages.AccountInfoServiceInitMessage;
import com.nordavan.sdk.core.messages.LogMessage;
import com.nordavan.sdk.core.messages.ServerListSetMessage;
import com.nordavan.sdk.core.network.INetworkRequestManager;
import com.nordavan.sdk.core.network.NetworkManagerFactory;
import com.nordavan.sdk.core.pojo.AccountInfoManagement;
import com.nordavan.sdk.core.settings.ServerListSettings;

import java.io.FileNotFoundException;
import java.io.IOException;

public final class AccountInfoService extends BaseService implements IStorableJSON {
  private static final String ACCOUNT_INFO_SHARED_PREFS = "account_info_prefs";
  private static final String ORIGINAL_JSON_FILE = "original_json_file";
  private AccountInfoManagement mAccountInfo;
  /**
   * Created eagerly when the class loads, and the constructor is private, so getInstance always
   * returns this one object.
   */
  private static AccountInfoService mInstance = createInstance();

  private static AccountInfoService createInstance() {
    return new AccountInfoService();
  }

  public static AccountInfoService getInstance() {
    return mInstance;
  }

  private AccountInfoService() {
  }

  @Override
  public void init() {
    super.init();
    // Registration happens only while no account info has been announced, since mIsInit turns true
    // only in notifyInitiated.
    if (!mIsInit) {
      RumbleEventBus.registerStickyEventBus(this);
    }
  }

  /**
   * Retrieve the current accountInfo model, is such available. Otherwise, return null.
   *
   * @return accountInfo if available, null otherwise.
   */
  @Nullable
  public AccountInfoManagement getAccountInfo() {
    return this.mAccountInfo;
  }

  /**
   * When a stored or in-memory copy exists, getFromLocalDevice has already announced readiness, so
   * the network load only refreshes it quietly. With no copy, the first good response announces
   * it. Messages naming any class other than ServerListSettings are ignored.
   */
  public void onEvent(ServerListSetMessage msg) {
    if (!msg.getClassName().equals(ServerListSettings.class.getSimpleName())) {
      return;
    }

    String url = msg.getAccountInfoUrl();

    if (getFromLocalDevice() == null) {
      loadFromNetwork(url, true);
    } else {
      loadFromNetwork(url, false);
    }
  }

  @Override
  public void postInit() {
  }

  @Override
  public void saveInstanceState() {
  }

  @Override
  protected void restoreInstanceState() {
  }

  /**
   * The request is queued on the shared network manager and answered through the listener.
   * Exceptions thrown while queuing are logged and dropped, so the caller gets no error back.
   */
  public void loadFromNetwork(final String url, final boolean notifyWhenInitiated) {
    try {
      RumbleLogger.v("rumble-sdk", "accountInfo load attempt from :" + url);
      NetworkManagerFactory.getNetworkManager().addStringRequest(url, new INetworkRequestManager.OnNetworkStringResponseListener() {

        @Override
        public void onNetworkStringResponse(String response) {
          // The cleaned text is stored only when it parses, so a bad answer keeps the stored copy.
          String clean = Utils.cleanJsonPSyntax(response);
          if (parseJson(clean)) {
            AccountInfoService.this.saveToPrefs(clean);
            if (notifyWhenInitiated) {
              notifyInitiated();
            }
          }
        }

        @Override
        public void onNetworkError(String message, Throwable throwable) {
          RumbleLogger.e("rumble-sdk", message);
          // Only a FileNotFoundException is reported to the app, as an error log naming the URL
          // and the app ID; other failures are only logged.
          if (throwable instanceof FileNotFoundException) {
            RumbleEventBus.postEvent(new LogMessage(String.format("Invalid Url : %s \nMake sure App ID %s is valid", url, SDKManagerService.getAppID()), LogMessage.LogType.enError));
          }
        }
      });
    } catch (Exception e) {
      RumbleLogger.e("rumble-sdk", e.getMessage());
    }
  }

  private void notifyInitiated() {
    mIsInit = true;
    postServiceMessage(new AccountInfoServiceInitMessage(AccountInfoService.this));
  }

  /**
   * Unknown JSON properties are ignored, so extra fields don't fail parsing. On an IOException the
   * field keeps its earlier value and false is returned.
   */
  private boolean parseJson(String json) {
    try {
      ObjectMapper om = new ObjectMapper();
      om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
      mAccountInfo = om.readValue(json, AccountInfoManagement.class);
      return true;
    } catch (IOException e) {
      RumbleLogger.e("rumble-sdk", "Failed parsing accountInfo json: ", e);
    }
    return false;
  }

  @Nullable
  @Override
  public Object getFromLocalDevice() {
    if (mAccountInfo != null) {
      RumbleLogger.v("rumble-sdk", "get accountInfo from memory");
      notifyInitiated();
      return mAccountInfo;
    }
    SharedPreferences prefs = getSharedPrefs();
    if (prefs.contains(ORIGINAL_JSON_FILE)) {
      RumbleLogger.v("rumble-sdk", "accountInfo loaded from preferences");
      if (parseJson(prefs.getString(ORIGINAL_JSON_FILE, ""))) {
        notifyInitiated();
      }
      return mAccountInfo;
    } else {
      RumbleLogger.w("rumble-sdk", "accountInfo is null");
      return null;
    }
  }

  @Override
  public void saveToPrefs(@NonNull String json) {
    SharedPreferences prefs = getSharedPrefs();
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString(ORIGINAL_JSON_FILE, json);
    editor.apply();
    RumbleLogger.v("rumble-sdk", "AccountInfo saved to prefs");
  }

  @NonNull
  @Override
  public SharedPreferences getSharedPrefs() {
    // This needs the app context to be set already.
    return SDKManagerService.getAppContext().getSharedPreferences(ACCOUNT_INFO_SHARED_PREFS, Context.MODE_PRIVATE);
  }

  public static void clearPrefs() {
    AccountInfoService.getInstance().clear();
  }

  @Override
  public void clear() {
    // commit writes synchronously. Only the stored JSON is removed, and the model already held in
    // memory stays as it is.
    AccountInfoService.getInstance().getSharedPrefs().edit().remove(
        ORIGINAL_JSON_FILE).commit();
    RumbleLogger.v("rumble-sdk", "Clear AccountInfoService from prefs");
  }
}
