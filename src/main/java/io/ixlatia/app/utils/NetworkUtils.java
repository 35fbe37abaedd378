/*
 * Reports whether the connectivity service has an active network marked available. With no active
 * network the info is null and the result is false.
 */
package io.ixlatia.app.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import io.ixlatia.app.DBDApplication;

public final class NetworkUtils {

    public NetworkUtils() {

    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) DBDApplication.Companion.requireInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isAvailable();
    }

}
