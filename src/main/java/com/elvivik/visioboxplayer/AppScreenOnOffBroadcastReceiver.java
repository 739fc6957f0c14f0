/*
 * Logs the screen state at INFO level for each broadcast received; any action other than
 * ACTION_SCREEN_ON is logged as "off".
 */
package com.elvivik.visioboxplayer;

import static android.util.Log.INFO;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvivik.visioboxplayer.components.log.Log;

public class AppScreenOnOffBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.println(INFO, AppScreenOnOffBroadcastReceiver.class, "Screen %s",
                Intent.ACTION_SCREEN_ON.equals(intent.getAction()) ? "on" : "off");
    }
}
