/*
 * Receives device-admin broadcasts and only writes a DEBUG log entry, "ADMIN", for each one; it
 * changes no state.
 */
package com.elvivik.visioboxplayer;

import static android.util.Log.DEBUG;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvivik.visioboxplayer.components.log.Log;

public class LockDeviceAdminReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.println(DEBUG, LockDeviceAdminReceiver.class, "ADMIN");
    }
}
