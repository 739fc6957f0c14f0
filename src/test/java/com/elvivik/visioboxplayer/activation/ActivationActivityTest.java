/*
 * Robolectric tests of ActivationActivity: a USB attach intent closes it, the storage list shows
 * free space and saves the pick, a PIN activates through BackendStub, failures show toasts, and a
 * QR link leads to remote activation. setUp points external storage at a temporary card and traps
 * the exit the app uses to restart. The restart therefore raises Device.restarts and may throw
 * Device.Restart instead of ending the run, and tearDown releases the trap and closes any backend.
 * PIN tests follow a fixed order: start the backend, store its URL as the entrypoint, open, choose
 * the card, send the PIN.
 */
package com.elvivik.visioboxplayer.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.text.format.Formatter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import com.elvivik.visioboxplayer.Device;
import com.elvivik.visioboxplayer.MainApplication;
import com.elvivik.visioboxplayer.R;
import com.elvivik.visioboxplayer.utils.FilesUtils;
import com.elvivik.visioboxplayer.stub.BackendStub;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class ActivationActivityTest {
    /**
     * The PIN the backend accepts; "0000" is answered with the 422 error toast in the failure
     * test.
     */
    private static final String PIN = "4321";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private BackendStub mBackend;
    private SharedPreferences mPreferences;
    private File mCard;

    @Before
    public void setUp() throws Exception {
        mCard = folder.newFolder("sdcard");
        // The card folder becomes external storage, so it is the last storage in the activity's
        // list.
        ShadowEnvironment.setExternalStorageDirectory(mCard.toPath());
        mPreferences = MainApplication.getInstance().getSharedPreferences();
        // Paired with releaseExit in tearDown, so the trap never outlives one test.
        Device.trapExit();
    }

    @After
    public void tearDown() throws Exception {
        Device.releaseExit();
        // mBackend stays null in tests that never start a backend.
        if (mBackend != null) mBackend.close();
    }

    private void startBackend(int port) throws Exception {
        BackendStub.Options options = new BackendStub.Options();
        options.port = port;
        options.updatePort = -1;
        // Timezone, orientation and device id are what the backend hands back on activation;
        // assertActivated checks each is stored.
        options.timezone = "Asia/Tokyo";
        options.orientation = "portrait";
        options.deviceId = 77;
        mBackend = new BackendStub(folder.newFolder("content"), PIN, options).start();
    }

    private ActivationActivity open() {
        return Robolectric.buildActivity(ActivationActivity.class).setup().get();
    }

    private static Fragment shown(ActivationActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragments_container);
    }

    /** Picks the last storage listed (the card) and goes on, as the user does. */
    private static void chooseCard(ActivationActivity activity) {
        RadioGroup storages = activity.findViewById(R.id.radio_group_storage);
        // The last radio button is the card, and clicking it selects it before send goes on.
        storages.getChildAt(storages.getChildCount() - 1).performClick();
        activity.findViewById(R.id.send_button).performClick();
        // Idling the main looper lets the click's work finish and the next fragment appear.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void sendPin(ActivationActivity activity, String pin) {
        ((EditText) activity.findViewById(R.id.pin_edit)).setText(pin);
        activity.findViewById(R.id.send_button).performClick();
    }

    /** Runs the main looper until the app asks for its restart (System.exit, trapped). */
    private static boolean waitForRestart(long millis) {
        try {
            // The trapped exit may surface as Device.Restart thrown out of the wait; that also
            // counts as a restart.
            return Device.waitFor(millis, () -> Device.restarts > 0);
        } catch (Device.Restart e) {
            return true;
        }
    }

    private void assertActivated() {
        // Exactly one restart, then the token, id, timezone and orientation from the backend in
        // the preferences.
        assertEquals(1, Device.restarts);
        assertEquals(mBackend.token(), mPreferences.getString(MainApplication.PREFERENCES_KEY_ACTIVATION_ACCESS_TOKEN, null));
        assertEquals(77, mPreferences.getInt(MainApplication.PREFERENCES_KEY_ACTIVATION_ID, -1));
        assertEquals("Asia/Tokyo", mPreferences.getString(MainApplication.PREFERENCES_KEY_ACTIVATION_TIMEZOME, null));
        assertEquals("portrait", mPreferences.getString(MainApplication.PREFERENCES_KEY_ACTIVATION_ORIENTATION, null));
    }

    @Test
    public void usbDeviceAttachedClosesTheScreen() {
        Intent usb = new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        // the system does not start an activity that finished in onCreate (Robolectric's setup() would)
        assertTrue(Robolectric.buildActivity(ActivationActivity.class, usb).create().get().isFinishing());
    }

    @Test
    public void storageListShowsFreeSpaceAndSavesThePick() {
        ActivationActivity activity = open();
        RadioGroup storages = activity.findViewById(R.id.radio_group_storage);
        // At least one storage must be listed, or the card cannot be the last child.
        assertTrue(storages.getChildCount() > 0);
        RadioButton card = (RadioButton) storages.getChildAt(storages.getChildCount() - 1);
        FilesUtils.StorageInfo info = (FilesUtils.StorageInfo) card.getTag();
        assertEquals(mCard.getPath(), info.path);
        // 512L << 20 is 536870912 bytes, so the shown free space may differ from the folder's
        // usable space by up to 512 MiB.
        assertTrue(Math.abs(info.free - mCard.getUsableSpace()) < (512L << 20));
        // The label is the path, a line break, then the free space string, a colon and the
        // formatted size.
        assertEquals(mCard.getPath() + "\n" + activity.getString(R.string.free_space) + ": "
                + Formatter.formatFileSize(activity, info.free), card.getText().toString());

        chooseCard(activity);
        // The saved storage is the card path plus "/Elvivik", and its contents/videos folder is
        // created on the pick.
        assertEquals(mCard.getPath() + "/Elvivik", mPreferences.getString(MainApplication.PREFERENCES_KEY_PROVIDER_STORAGE, null));
        assertTrue(new File(mCard, "Elvivik/contents/videos").isDirectory());
        assertTrue(shown(activity) instanceof InputPinFragment);
    }

    @Test
    public void pinActivationStoresTheActivationAndRestarts() throws Exception {
        startBackend(0);
        // commit() writes the entrypoint synchronously, before the activity is opened and reads
        // it.
        mPreferences.edit().putString(MainApplication.PREFERENCES_KEY_SETTINGS_ENRYPOINT, mBackend.url()).commit();
        ActivationActivity activity = open();
        chooseCard(activity);
        sendPin(activity, PIN);
        // Up to 10 s for the activation request, the storing and the restart.
        assertTrue(waitForRestart(10000));
        assertActivated();
        // The activation went through the POST to /v3/entrypoint/activate.
        assertTrue(mBackend.requests().contains("POST /v3/entrypoint/activate"));
    }

    @Test
    public void failedActivationsShowTheirMessages() throws Exception {
        startBackend(0);
        mPreferences.edit().putString(MainApplication.PREFERENCES_KEY_SETTINGS_ENRYPOINT, mBackend.url()).commit();
        ActivationActivity activity = open();
        chooseCard(activity);

        // A blank PIN sends nothing: the 300 ms wait with a never-true condition leaves room for a
        // request, yet none arrives, no toast shows and the PIN screen stays.
        sendPin(activity, "  ");
        Device.waitFor(300, () -> false);
        assertTrue(mBackend.requests().isEmpty());
        assertNull(ShadowToast.getLatestToast());
        assertTrue(shown(activity) instanceof InputPinFragment);

        sendPin(activity, "0000");
        assertTrue(Device.waitFor(10000, () -> ShadowToast.getLatestToast() != null));
        // A wrong PIN shows the 422 message, keeps the PIN screen and stores no token.
        assertEquals(activity.getString(R.string.error_status_422), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity) instanceof InputPinFragment);
        assertNull(mPreferences.getString(MainApplication.PREFERENCES_KEY_ACTIVATION_ACCESS_TOKEN, null));

        int closed;
        // Binding port 0 and closing the socket yields a port with nothing listening, so the next
        // PIN gets a failed connection.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        mPreferences.edit().putString(MainApplication.PREFERENCES_KEY_SETTINGS_ENRYPOINT, "http://127.0.0.1:" + closed).commit();
        // Resetting the toasts makes the wait below see only the new toast, not the 422 one.
        ShadowToast.reset();
        sendPin(activity, PIN);
        assertTrue(Device.waitFor(10000, () -> ShadowToast.getLatestToast() != null));
        assertEquals(activity.getString(R.string.error_connection_unavailable), ShadowToast.getTextOfLatestToast());
        // Neither failure led to a restart.
        assertEquals(0, Device.restarts);
    }

    @Test
    public void remoteActivationThroughTheBindSocket() throws Exception {
        startBackend(80);
        ActivationActivity activity = open();

        // The QR bitmap's pixels are read out and decoded with ZXing to get the link it shows.
        Bitmap qr = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.qr)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        // The link points at BackendStub.BIND_HOST with the device's bind id as the id parameter.
        assertTrue(link, link.startsWith("http://" + BackendStub.BIND_HOST + "/activate/qr?id="));

        // The backend activates the device bound on its side and hands it its own URL, which
        // becomes the stored entrypoint.
        mBackend.activateOnBind(mBackend.url());
        assertTrue(waitForRestart(15000));
        // The text after "id=" (indexOf plus its 3 characters) is the id the app then asked
        // /v3/devices/bind for.
        assertTrue(mBackend.requests().contains("GET /v3/devices/bind?id=" + link.substring(link.indexOf("id=") + 3)));
        assertEquals(mBackend.url(), mPreferences.getString(MainApplication.PREFERENCES_KEY_SETTINGS_ENRYPOINT, null));
        assertActivated();
    }
}
