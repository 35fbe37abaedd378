/*
 * Returns a device identifier from the telephony service. It falls back to the ANDROID_ID setting
 * when there is no telephony service or the id is empty.
 */
package io.ixlatia.app.utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import io.ixlatia.app.DBDApplication;

public class DeviceUtils {
    public static String getDeviceId() {
        TelephonyManager tm = (TelephonyManager) DBDApplication.Companion.requireInstance().getSystemService(Context.TELEPHONY_SERVICE);
        String DEVICE_ID;
        if (tm != null) {
            @SuppressWarnings("deprecation")
            String DEVICE_ID_OLD = tm.getDeviceId();
            DEVICE_ID = DEVICE_ID_OLD;
        } else {
            DEVICE_ID = null;
        }

        // Covers both a missing service and a null or empty id. The result is still null if the
        // setting is unset.
        if (TextUtils.isEmpty(DEVICE_ID)) {
            DEVICE_ID = Settings.System.getString(DBDApplication.Companion.requireInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        return DEVICE_ID;
    }
}
