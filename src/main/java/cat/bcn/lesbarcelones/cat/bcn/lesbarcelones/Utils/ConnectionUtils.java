/*
 * Asks ConnectivityManager for the active network on every call. No network at all (null) counts
 * as offline, and isWifiOn checks isOnline first, so getType is reached only after a non-null,
 * connected result.
 */
package cat.bcn.lesbarcelones.cat.bcn.lesbarcelones.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connection, and whether it goes through Wi-Fi.
 */
public class ConnectionUtils {

    public static boolean isOnline(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiOn(Context context) {
        return isOnline(context) && getActiveNetwork(context).getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }
}
