/*
 * Receives connectivity broadcasts, works out whether a Wi-Fi or mobile network is active and
 * passes that flag to every registered listener.
 */
package com.db.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class NetStatusReceiver extends BroadcastReceiver
{
    /**
     * A copy-on-write set ignores duplicate listeners and lets listeners be added while onReceive
     * is iterating.
     */
    private Set<NetStatusListener> listeners = new CopyOnWriteArraySet<>();

    public void addListener(NetStatusListener newListener)
    {
        this.listeners.add(newListener);
    }

    // True for a Wi-Fi or mobile connection; shows the network type as a toast
    public boolean isNetworkAvailable(Context context)
    {
        boolean result = false;
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Any other network type, such as Ethernet, or no active network, yields false.
        if ((networkInfo != null) && ((networkInfo.getType() == 1) || (networkInfo.getType() == 0)))
        {
            // The toast fires on every check that finds a network, including each broadcast
            // handled by onReceive.
            Toast.makeText(context, networkInfo.getTypeName(), Toast.LENGTH_SHORT).show();
            result = true;
        }

        return result;
    }


    @Override
    public void onReceive(Context context, Intent intent)
    {
        boolean netStatus = isNetworkAvailable(context);

        // Listeners are called on every broadcast, even when the status has not changed since the
        // last one.
        for (NetStatusListener listener : this.listeners) {
            listener.onNetStatusChanged(context, netStatus);
        }
    }


    public interface NetStatusListener
    {
        void onNetStatusChanged(Context paramContext, boolean status);
    }
}
