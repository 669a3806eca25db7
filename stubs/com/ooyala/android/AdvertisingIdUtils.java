// Stand-in for Ooyala's AdvertisingIdUtils: only what the Mono bindings in src/main/java/mono name.
package com.ooyala.android;

public class AdvertisingIdUtils {

    public interface IAdvertisingIdListener {
        void onAdvertisingIdError(OoyalaException error);

        void onAdvertisingIdSuccess(String advertisingId);
    }
}
