/*
 * Reports whether an active network exists and is connected; any exception during the query, for
 * example from a null context, yields false instead of propagating.
 */
package com.belrenix.redenvelope.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionUtil {

    public static boolean isConnection(Context context) {//判断当前是否有可用的网络
        ConnectivityManager manger;
        NetworkInfo info;
        boolean isSeccessful = false;
        try {
            manger = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null when no network is active, which falls into the
            // false branch.
            info = manger.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                isSeccessful = true;
            } else {
                isSeccessful = false;
            }
        } catch (Exception e) {
            isSeccessful = false;
        }
        return isSeccessful;
    }
}
