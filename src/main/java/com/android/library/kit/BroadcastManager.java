/*
 * Keeps one LocalBroadcastManager for the process; sendBroadcast, addAction and destroy all go
 * through it and share the receivers map.
 */
package com.android.library.kit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import java.util.HashMap;
import java.util.Map;

/**
 * In-process broadcasts by action. The payload travels in the Intent extra "data"; receivers
 * are kept by action so destroy can unregister them.
 */
public class BroadcastManager {

    private static BroadcastManager instance;

    private final LocalBroadcastManager manager;
    private final Map<String, BroadcastReceiver> receivers = new HashMap<>();

    private BroadcastManager(Context context) {
        // The application context is stored, so the singleton does not keep the first caller's
        // Activity alive; context arguments to later getInstance calls are ignored.
        manager = LocalBroadcastManager.getInstance(context.getApplicationContext());
    }

    public static synchronized BroadcastManager getInstance(Context context) {
        if (instance == null) {
            instance = new BroadcastManager(context);
        }
        return instance;
    }

    public void sendBroadcast(String action, String data) {
        Intent intent = new Intent(action);
        intent.putExtra("data", data);
        manager.sendBroadcast(intent);
    }

    public void addAction(String action, BroadcastReceiver receiver) {
        manager.registerReceiver(receiver, new IntentFilter(action));
        // A second addAction for the same action replaces the map entry, so destroy then
        // unregisters only the latest receiver.
        receivers.put(action, receiver);
    }

    public void destroy(String... actions) {
        for (String action : actions) {
            // remove gives null for an action never added or already destroyed; that case is
            // skipped, so repeating destroy does nothing.
            BroadcastReceiver receiver = receivers.remove(action);
            if (receiver != null) {
                manager.unregisterReceiver(receiver);
            }
        }
    }
}
