package com.elvivik.visioboxplayer.components.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.elvivik.visioboxplayer.Device;
import com.elvivik.visioboxplayer.MainApplication;
import com.elvivik.visioboxplayer.R;
import com.elvivik.visioboxplayer.activation.ActivationActivity;
import com.elvivik.visioboxplayer.utils.NetworkUtils;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivateMenuViewTest {

    @Test
    public void drawerValidatesAndSavesTheEntrypointAndShowsTheAddresses() {
        ActivationActivity activity = Robolectric.buildActivity(ActivationActivity.class).setup().get();
        SharedPreferences preferences = MainApplication.getInstance().getSharedPreferences();
        ActivateMenuView menu = activity.findViewById(R.id.settings_view);
        EditText field = menu.findViewById(R.id.entrypointEdit);
        // The error is shown on the enclosing TextInputLayout, which is found by climbing the
        // parents of the EditText.
        View layout = field;
        while (!(layout instanceof TextInputLayout)) layout = (View) layout.getParent();
        TextInputLayout input = (TextInputLayout) layout;

        field.setText("not an address");
        menu.findViewById(R.id.save_settings).performClick();
        assertEquals(activity.getString(R.string.entrypoint_incorrect), String.valueOf(input.getError()));
        // A rejected value leaves the preference key absent in these fresh preferences.
        assertFalse(preferences.contains(MainApplication.PREFERENCES_KEY_SETTINGS_ENRYPOINT));

        field.setText("backend.example.com:8080");
        menu.findViewById(R.id.save_settings).performClick();
        assertTrue(TextUtils.isEmpty(input.getError()));
        assertEquals("http://backend.example.com:8080",
                preferences.getString(MainApplication.PREFERENCES_KEY_SETTINGS_ENRYPOINT, null));

        // closing the drawer keeps a valid unsaved edit, but drops a rejected one with its error
        field.setText("edited.example.com");
        // The drawer callback is called directly, as the drawer listener would call it.
        activity.onDrawerClosed(menu);
        assertEquals("edited.example.com", field.getText().toString());
        field.setText("bad address");
        menu.findViewById(R.id.save_settings).performClick();
        activity.onDrawerClosed(menu);
        // After the rejected save, closing the drawer puts back the last saved value, scheme
        // included.
        assertEquals("http://backend.example.com:8080", field.getText().toString());
        assertTrue(TextUtils.isEmpty(input.getError()));

        // IP, wifi MAC, LAN MAC rows in that order: filled with the address, or hidden when there is none
        ViewGroup rows = (ViewGroup) input.getParent();
        // The rows are read as children 1 to 3 of the input's parent, in the same order as this
        // array.
        String[] expected = {NetworkUtils.getIPAddress(true), NetworkUtils.getMACAddress("wlan0"),
                NetworkUtils.getMACAddress("eth0")};
        // The rows may be filled after the activity is set up, so the check is polled for up to
        // 5000 ms.
        assertTrue(Device.waitFor(5000, () -> {
            for (int i = 0; i < expected.length; i++) {
                LabelTextView row = (LabelTextView) rows.getChildAt(i + 1);
                boolean shown = row.getVisibility() == View.VISIBLE && row.getTextString().equals(expected[i]);
                // An empty expected address requires the row to be GONE; otherwise the row must be
                // VISIBLE with exactly that text.
                if (expected[i].isEmpty() ? row.getVisibility() != View.GONE : !shown) return false;
            }
            return true;
        }));
    }
}
