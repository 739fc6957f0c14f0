/*
 * Runs the updater against a local backend that offers an update APK, then replays the next app
 * start to check that the downloaded package reaches the system installer. The test writes 300,000
 * seeded random bytes as the APK, points the JVM's TLS trust store at a PKCS12 store written by
 * the backend, activates the device and starts the updater through an injected BackgroundService.
 * Once the app records the backend's update version code, the file must sit in the chosen
 * storage's update folder with the same bytes. A launched MainActivity, after its screen-capture
 * request is answered, must then start UpdateActivity, whose install intent opens to the same
 * bytes.
 */
package com.elvivik.visioboxplayer.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.elvivik.visioboxplayer.Device;
import com.elvivik.visioboxplayer.MainActivity;
import com.elvivik.visioboxplayer.MainApplication;
import com.elvivik.visioboxplayer.UpdateActivity;
import com.elvivik.visioboxplayer.stub.BackendStub;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class UpdaterServiceTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final MainApplication mApp = MainApplication.getInstance();
    private BackendStub mBackend;

    @After
    public void tearDown() throws Exception {
        // The trust-store properties are JVM-wide, so they are cleared after each test; otherwise
        // later tests in the same JVM would still point at this test's temporary store.
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStorePassword");
        System.clearProperty("javax.net.ssl.trustStoreType");
        if (mBackend != null) mBackend.close();
    }

    /** The next activity the app started, skipping the system's (screen capture). */
    private Intent nextAppActivity() {
        Intent next;
        do {
            next = shadowOf(mApp).getNextStartedActivity();
        } while (next != null && (next.getComponent() == null || !next.getComponent().getPackageName().equals(mApp.getPackageName())));
        return next;
    }

    @Test
    public void newerVersionIsDownloadedCheckedAndOpensUpdateActivityOnNextStart() throws Exception {
        File content = folder.newFolder("content");
        byte[] apk = new byte[300_000];
        // A fixed seed gives the same APK bytes on every run, so a byte mismatch can be
        // reproduced.
        new Random(7).nextBytes(apk);
        new File(content, "update").mkdir();
        Files.write(new File(content, "update/player.apk").toPath(), apk);
        BackendStub.Options options = new BackendStub.Options();
        options.port = 0;
        mBackend = new BackendStub(content, "1234", options).start();
        System.setProperty("javax.net.ssl.trustStore", mBackend.trustStore(folder.newFile("trust.p12")).getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", BackendStub.TRUST_STORE_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        File storage = Device.chooseStorage(folder.newFolder("sdcard"));
        Device.activate(mBackend);

        BackgroundService service = new BackgroundService();
        mApp.getAppComponent().inject(service);
        service.updaterService.start();
        // Polls for up to 20 s until the app's stored update version code equals
        // options.updateVersionCode.
        assertTrue(Device.waitFor(20000, () -> mApp.getUpdateVersionCode() == options.updateVersionCode));
        assertTrue(mBackend.requests().contains("GET /update/player.apk"));
        File downloaded = new File(mApp.getUpdatePath());
        // The APK must land in an update folder under the storage that Device.chooseStorage
        // returned, not in the content folder the backend serves.
        assertEquals(new File(storage, "update"), downloaded.getParentFile());
        assertArrayEquals(apk, Files.readAllBytes(downloaded.toPath()));

        // the next start of the activated device
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity first asks for screen capture for a result; answering RESULT_OK lets its
        // start-up go on to the pending update.
        ShadowActivity.IntentForResult capture = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
        Intent next = nextAppActivity();
        assertEquals(UpdateActivity.class.getName(), next.getComponent().getClassName());

        // which hands the APK to the system installer
        Robolectric.buildActivity(UpdateActivity.class, next).setup();
        // Read straight from the queue rather than through nextAppActivity: the installer intent
        // is not aimed at the app's own component, so that filter would skip it.
        Intent install = shadowOf(mApp).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Reading through the content resolver checks that the URI handed to the installer
        // resolves to exactly the downloaded bytes.
        try (InputStream in = mApp.getContentResolver().openInputStream(install.getData())) {
            assertArrayEquals(apk, in.readAllBytes());
        }
    }
}
