// Stand-in for the LK map SDK's ConnectivityReceiver: while active (between MapView.onStart and
// onStop) it listens for connectivity changes; isConnected() asks the ConnectivityManager.
package com.lk.mapsdk.map.platform.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityReceiver extends BroadcastReceiver {
    public static ConnectivityReceiver instance;
    public final Context context;
    public int activationCounter;
    public boolean connected;

    public ConnectivityReceiver(Context context) {
        this.context = context;
    }

    public static synchronized ConnectivityReceiver instance(Context context) {
        if (instance == null) {
            instance = new ConnectivityReceiver(context.getApplicationContext());
        }
        return instance;
    }

    public void activate() {
        if (activationCounter++ == 0) {
            context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public void deactivate() {
        if (activationCounter > 0 && --activationCounter == 0) {
            context.unregisterReceiver(this);
        }
    }

    public boolean isConnected() {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        connected = info != null && info.isConnected();
        return connected;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        isConnected();
    }
}
