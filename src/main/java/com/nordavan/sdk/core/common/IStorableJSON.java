package com.nordavan.sdk.core.common;

import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * An interface that determines what other classes must implement if they want to be able to store
 * data locally and retrieve it.
 */
public interface IStorableJSON {

    void clear();

    @NonNull
    SharedPreferences getSharedPrefs();

    void saveToPrefs(@NonNull String json);

    /**
     * May return null; callers must check before use.
     */
    @Nullable
    Object getFromLocalDevice();
}
