/*
 * Tests three SdkUtils functions: the order in which the device id falls back from one source to
 * the next, the advertising id lookup's callback and the ending of its thread, and the makeup of
 * the generated password. The device id test adds one source at a time, starting from the lowest,
 * so each step shows that the newly added source takes priority over the ones before it.
 */
package com.evtaria.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.evtaria.sensor.service.DeviceIdentity;

import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void deviceIdFallsBackFromStoredToAndroidIdToTelephonyToUuid() {
        // With READ_PHONE_STATE granted, the telephony device id can be consulted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // With ANDROID_ID set to this value and no telephony id, the test expects neither to be
        // used.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        String random = SdkUtils.getPersistentDeviceId(app);
        // UUID.fromString throws if the id is not a UUID, so this line is the check.
        UUID.fromString(random);
        // The random id is not kept, so the next call returns a different one.
        assertNotEquals(random, SdkUtils.getPersistentDeviceId(app));

        // With ANDROID_ID still set to the value that is skipped, the telephony id "imei-1" is
        // used.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("imei-1");
        assertEquals("imei-1", SdkUtils.getPersistentDeviceId(app));

        // A usable ANDROID_ID takes priority over the telephony id.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "droid-1");
        assertEquals("droid-1", SdkUtils.getPersistentDeviceId(app));

        // An id stored through DeviceIdentity takes priority over every other source.
        DeviceIdentity.setDeviceId(app, "stored-1", "android_id");
        assertEquals("stored-1", SdkUtils.getPersistentDeviceId(app));
    }

    @Test
    public void advertisingIdLookupAnswersAndEndsItsThread() throws Exception {
        final BlockingQueue<Thread> threads = new LinkedBlockingQueue<>();
        // The callback is expected to report status 4 and records the thread it runs on.
        SdkUtils.fetchAdvertisingId(app, (status, adid, isLimitTracking) -> {
            assertEquals(4, status);
            threads.add(Thread.currentThread());
        });
        Thread thread = threads.poll(10, TimeUnit.SECONDS);
        // Joining the callback's thread, with a 10-second limit, shows that the lookup's thread
        // ends once it has answered.
        thread.join(10000);
        assertFalse(thread.isAlive());
    }

    @Test
    public void passwordHasOneUpperOneDigitOneSpecialAndLowerCaseElse() {
        // The password is random, so it is checked 300 times to cover many draws.
        for (int n = 0; n < 300; n++) {
            String password = SdkUtils.generatePassword(5, 30, 1, 1, 1);
            // The bounds of 7 and 32 are 5 to 30 lowercase letters plus one uppercase letter, one
            // digit and one special character.
            assertTrue(password, password.length() >= 7 && password.length() <= 32);
            assertEquals(password, 1, password.replaceAll("[^A-Z]", "").length());
            assertEquals(password, 1, password.replaceAll("[^0-9]", "").length());
            assertEquals(password, 1, password.replaceAll("[^!@#$%^&*_=+/-]", "").length());
            // Every character that is not one of those three must be lowercase, so the lowercase
            // count is the length minus 3.
            assertEquals(password, password.length() - 3, password.replaceAll("[^a-z]", "").length());
        }
    }
}
