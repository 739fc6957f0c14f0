/*
 * Robolectric tests that start MainActivity and check which screen it routes to:
 * ActivationActivity for a new device with storage granted, AppActivity once the device is
 * activated and has storage, and UpdateActivity once a newer version code is known. route() drives
 * each start. It answers every activity-for-result request with RESULT_OK, marking the requested
 * admin active when device admin is asked for. It then returns the class of the first started
 * activity inside the app's own package. mActivity keeps the last MainActivity built, so a test
 * can read its journal.
 */
package com.elvivik.visioboxplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;

import com.elvivik.visioboxplayer.activation.ActivationActivity;
import com.elvivik.visioboxplayer.data.types.journals.StartJournal;
import com.elvivik.visioboxplayer.stub.BackendStub;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MainActivity mActivity;

    /** Starts MainActivity, answers its requests as the launcher does and returns the screen it opens. */
    private Class<?> route() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Drops intents left from an earlier route, so only this start's navigation is read.
        shadowOf(app).clearNextStartedActivities();
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(mActivity);
        // At most 20 rounds: each one drains the for-result requests, then the started activities,
        // and gives pending work a turn before looking again.
        for (int i = 0; i < 20; i++) {
            ShadowActivity.IntentForResult request;
            while ((request = shadow.getNextStartedActivityForResult()) != null) {
                // For a device admin request, the named component is set active in the shadow
                // DevicePolicyManager, so later checks find the admin granted.
                if (DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN.equals(request.intent.getAction())) {
                    ComponentName admin = request.intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN);
                    shadowOf(app.getSystemService(DevicePolicyManager.class)).setActiveAdmin(admin);
                }
                // Every request, admin or not, is answered RESULT_OK with an empty intent.
                shadow.receiveResult(request.intent, Activity.RESULT_OK, new Intent());
            }
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                ComponentName component = next.getComponent();
                // Intents aimed at other packages are skipped; the first one inside the app's
                // package decides the route.
                if (component != null && component.getPackageName().equals(app.getPackageName())) {
                    return Class.forName(component.getClassName());
                }
            }
            Device.waitFor(0, () -> true);
        }
        // Null when no in-app screen opened in 20 rounds, which makes the caller's assertEquals
        // fail.
        return null;
    }

    /** A new device with storage granted: where MainActivity sends it. */
    private Class<?> routeNewDevice() throws Exception {
        // Storage permissions are granted up front, and external storage points at a temporary
        // folder, so the route is not stopped by a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageDirectory(folder.newFolder("sdcard").toPath());
        return route();
    }

    @Test
    public void routesToActivationAppOrUpdate() throws Exception {
        assertEquals(ActivationActivity.class, routeNewDevice());
        // The first MainActivity's journal is kept to count the start entries written by all three
        // routes.
        Journal journal = mActivity.journal;

        BackendStub.Options options = new BackendStub.Options();
        // Port 0 lets the backend bind any free port.
        options.port = 0;
        options.updatePort = -1;
        try (BackendStub backend = new BackendStub(folder.newFolder("content"), "1234", options).start()) {
            Device.activate(backend);
        }
        // The chosen storage is deleted, so the next route must create contents/widgets and update
        // again, as asserted below.
        File storage = Device.chooseStorage(folder.newFolder("card"));
        AppLauncher.deleteTree(storage.toPath());
        assertEquals(AppActivity.class, route());
        assertTrue(new File(storage, "contents/widgets").isDirectory());
        assertTrue(new File(storage, "update").isDirectory());

        // A version code one above the build's makes an update pending, so the third route ends in
        // UpdateActivity.
        MainApplication.getInstance().setUpdateVersionCode(BuildConfig.VERSION_CODE + 1);
        assertEquals(UpdateActivity.class, route());

        // Each of the three routes writes one StartJournal; this waits up to 5000 ms until
        // journal.next() holds three.
        assertTrue(Device.waitFor(5000, () -> journal.next().stream().filter(j -> j instanceof StartJournal).count() == 3));
    }

    @Test
    public void newDeviceOpensActivationOnce() throws Exception {
        assertEquals(ActivationActivity.class, routeNewDevice());
        Intent next;
        // After the route returns, no further started intent may open ActivationActivity a second
        // time.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            assertNotEquals(new ComponentName(mActivity, ActivationActivity.class), next.getComponent());
        }
    }
}
