/*
 * Device-admin receiver that only logs when admin rights are enabled or disabled. On a screen-on
 * broadcast it locks the device at once through DevicePolicyManager when it holds admin rights,
 * and otherwise logs that it cannot.
 */
package com.elvivik.visioboxplayer;

import static android.util.Log.DEBUG;
import static android.util.Log.INFO;

import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.elvivik.visioboxplayer.components.log.Log;

public class MyDevicePolicyReceiver extends DeviceAdminReceiver {
    @Override
    public void onDisabled(Context ctxt, Intent i) {
        Log.println(DEBUG, MyDevicePolicyReceiver.class, "DISABLE");
    }

    @Override
    public void onEnabled(Context ctxt, Intent i) {
        Log.println(DEBUG, MyDevicePolicyReceiver.class, "ENABLE");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass routes the admin callbacks (onEnabled/onDisabled); SCREEN_ON is handled here.
        super.onReceive(context, intent);
        if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            DevicePolicyManager policy = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            // lockNow needs this component to be an active admin.
            ComponentName mAdminName = new ComponentName(context, MyDevicePolicyReceiver.class);
            // The null check covers a missing policy service, which then takes the same logging
            // path as an inactive admin.
            if (policy != null && policy.isAdminActive(mAdminName)) {
                // lockNow turns the screen off and locks immediately, so each screen-on that
                // reaches this receiver is undone.
                policy.lockNow();
            } else {
                // This message is logged under the MainApplication class tag, not this receiver's.
                Log.println(INFO, MainApplication.class, "App is not admin. Could not turn screen off!");
            }
        }
    }
}
