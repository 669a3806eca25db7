/*
 * Stand-in for the manifest check of Google's GCM client library, which the SDK carries
 * repackaged and which no registry serves: the app must declare a service that takes the push
 * intents, a subclass of GCMBaseIntentService.
 */
package com.talsanix.android.gcm;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

public final class GcmRegistrar {
    private GcmRegistrar() {
    }

    public static void checkManifest(Context context) {
        String packageName = context.getPackageName();
        try {
            // Only services are checked here; Google's checkManifest checks the C2D_MESSAGE
            // permission and the push receivers.
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SERVICES);
            if (info.services != null) {
                for (ServiceInfo service : info.services) {
                    if (GCMBaseIntentService.class.isAssignableFrom(Class.forName(service.name, false, context.getClassLoader()))) {
                        return;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException("Could not check the services of " + packageName, e);
        }
        throw new IllegalStateException("No GCMBaseIntentService declared in the manifest of " + packageName);
    }
}
