/*
 * Reports whether the device currently has a connected network.
 */
package com.velrovo.ebor.detection.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络连接状态的工具类
 */
public class NetConnectionStateUtil {


    public static boolean NetConnection(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetWork = connectivityManager.getActiveNetworkInfo();
        // No active network gives null, which counts as offline; otherwise the connection state
        // decides.
        return activeNetWork != null && activeNetWork.isConnected();
    }
}
