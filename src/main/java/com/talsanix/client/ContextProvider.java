package com.talsanix.client;

import android.content.Context;

/**
 * Context provider.
 */
public interface ContextProvider {
    /**
     * Set application context to the object.
     *
     * @param context application context to set
     */
    void setContext(Context context);

    /**
     * Get context.
     *
     * @return application context, previously set
     */
    Context getContext();
}
