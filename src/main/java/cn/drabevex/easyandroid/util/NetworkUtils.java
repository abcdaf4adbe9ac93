/*
 * Answers connectivity questions through ConnectivityManager, but only when the policy agreement
 * stored by PolicyAgreementUtils equals 1. The three getters return null when that gate, a null
 * context or a missing service rules them out. The two Network-based getters also return null
 * below API 29. The three is*Connected checks first test NetworkCapabilities on API 29 and above,
 * then fall back to the legacy NetworkInfo whenever that test does not report a connection.
 */
package cn.drabevex.easyandroid.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import androidx.annotation.Nullable;

public class NetworkUtils {
    
    @Nullable
    public static NetworkInfo getActiveNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        // Any agreement value other than 1 (0 when never answered, 2 when declined) yields null,
        // so no network query runs before consent.
        if (PolicyAgreementUtils.getPolicyAgreementAllow(context) != 1) {
            return null;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return null;
        }
        return connectivityManager.getActiveNetworkInfo();
    }
    
    @Nullable
    public static Network getActiveNetwork(Context context) {
        // Below API 29 this returns null, so callers there get no Network object and depend on
        // getActiveNetworkInfo.
        if (Build.VERSION.SDK_INT < 29) {
            return null;
        }
        if (context == null) {
            return null;
        }
        if (PolicyAgreementUtils.getPolicyAgreementAllow(context) != 1) {
            return null;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return null;
        }
        return connectivityManager.getActiveNetwork();
    }
    
    @Nullable
    public static NetworkCapabilities getActiveNetworkCapabilities(Context context) {
        if (Build.VERSION.SDK_INT < 29) {
            return null;
        }
        if (context == null) {
            return null;
        }
        if (PolicyAgreementUtils.getPolicyAgreementAllow(context) != 1) {
            return null;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return null;
        }
        // With no active network there are no capabilities to read, so null is returned before
        // asking for them.
        Network network = connectivityManager.getActiveNetwork();
        if (network == null) {
            return null;
        }
        return connectivityManager.getNetworkCapabilities(network);
    }
    
    /**
     * 网络连接是否可用
     */
    public static boolean isConnected(@Nullable Context context) {
        // Without agreement this reports connected (true) without touching the system, unlike the
        // getters, which return null. This check runs before the null test on context.
        if (PolicyAgreementUtils.getPolicyAgreementAllow(context) != 1) {
            return true;
        }
        boolean connected = false;
        if (context != null) {
            if (Build.VERSION.SDK_INT >= 29) {
                NetworkCapabilities networkCapabilities = getActiveNetworkCapabilities(context);
                if (networkCapabilities != null) {
                    // Requires both INTERNET and VALIDATED. A network that has INTERNET but is not
                    // yet validated yields false here and falls through to the legacy check below.
                    connected = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
                }
            }
            if (!connected) {
                // The fallback also covers API levels below 29 and a null capabilities result. For
                // example, an unvalidated Wi-Fi network fails the capabilities test but can still
                // report isConnected() true here, making the method return true.
                NetworkInfo networkInfo = getActiveNetworkInfo(context);
                if (networkInfo != null) {
                    connected = networkInfo.isConnected();
                }
            }
        }
        return connected;
    }
    
    /**
     * 移动网络是否可用
     */
    public static boolean isMobileConnected(@Nullable Context context) {
        if (PolicyAgreementUtils.getPolicyAgreementAllow(context) != 1) {
            return true;
        }
        boolean connected = false;
        if (context != null) {
            NetworkCapabilities networkCapabilities = null;
            if (Build.VERSION.SDK_INT >= 29) {
                networkCapabilities = getActiveNetworkCapabilities(context);
                if (networkCapabilities != null) {
                    connected = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
                }
            }
            if (!connected) {
                NetworkInfo networkInfo = getActiveNetworkInfo(context);
                if (networkInfo != null) {
                    // The legacy path counts only a connected network whose type is TYPE_MOBILE.
                    connected = networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
                }
            }
        }
        return connected;
    }
    
    /**
     * wifi网络是否可用
     */
    public static boolean isWifiConnected(@Nullable Context context) {
        if (PolicyAgreementUtils.getPolicyAgreementAllow(context) != 1) {
            return true;
        }
        boolean connected = false;
        if (context != null) {
            NetworkCapabilities networkCapabilities = null;
            if (Build.VERSION.SDK_INT >= 29) {
                networkCapabilities = getActiveNetworkCapabilities(context);
                if (networkCapabilities != null) {
                    connected = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
                }
            }
            if (!connected) {
                NetworkInfo networkInfo = getActiveNetworkInfo(context);
                if (networkInfo != null) {
                    // Same pattern as the mobile check, with TRANSPORT_WIFI above and TYPE_WIFI
                    // here.
                    connected = networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
                }
            }
        }
        return connected;
    }
}
