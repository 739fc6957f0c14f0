/*
 * Runs the whole app as a simulated device. main() on the host prepares the device folder and
 * starts the backend stub. It then starts one child JVM per boot, and boots again only while the
 * child exits with REBOOT_EXIT, the deadline has not passed and app.boots is not used up. Inside
 * the child, DeviceApplication restores saved preferences and databases before MainApplication
 * starts. boot() then polls the main looper, starts the requested activities and services, answers
 * system dialogs and types the PIN. At the end it reports the screen and copies preferences and
 * databases back to the device folder for the next boot.
 */
package com.elvivik.visioboxplayer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.elvivik.visioboxplayer.stub.BackendStub;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/**
 * The device for a run of the app: the host's part only.
 *
 *   mvn -q test-compile exec:exec@run-app [-Dapp.seconds=N] [-Dapp.pin=PIN] [-Dapp.reset=true] ...
 *
 * main() starts the backend stand-in (stubs/server) and boots the app in a fresh JVM (the process) for each boot:
 * a boot runs the {@link #boot()} test under Robolectric, which starts MainActivity, grants what a device owner
 * would, starts the activities the app asks for, runs the main looper and prints what the screen shows. The app's
 * data (preferences, database, storage) lives in one folder (app.device) between boots and starts; a restart the
 * app asks for (MainApplication.reboot: alarm, then System.exit) ends the boot, and the next boot follows.
 * Not named *Test, so surefire skips it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppLauncher.DeviceApplication.class, qualifiers = "w960dp-h540dp-land-mdpi")
public class AppLauncher {
    /**
     * Exit code a child uses when the app asked for a restart. main() boots again only on this
     * code.
     */
    private static final int REBOOT_EXIT = 3;

    public static void main(String[] args) throws Exception {
        // app.seconds is one wall-clock budget shared by all boots, 20 s by default.
        long seconds = Long.getLong("app.seconds", 20L);
        File device = new File(System.getProperty("app.device", "target/device")).getAbsoluteFile();
        // app.reset wipes the device folder for a fresh device. Otherwise state from earlier runs
        // carries over.
        if (Boolean.getBoolean("app.reset")) deleteTree(device.toPath());
        device.mkdirs();
        File content = new File(System.getProperty("app.content", "stubs/server/content"));
        if (Boolean.getBoolean("app.update")) {
            // the backend offers a newer version: its content with an APK file in update/
            File copy = new File("target/backend-content");
            // The copy is rebuilt on each run, so the source content folder is left unchanged.
            deleteTree(copy.toPath());
            copyTree(content.toPath(), copy.toPath());
            new File(copy, "update").mkdirs();
            Files.write(new File(copy, "update/elvivik.apk").toPath(), "APK stand-in".getBytes());
            content = copy;
        }
        BackendStub.Options options = new BackendStub.Options();
        // images last as long as the sample video, so a VAST ad (the video) fits a filler's slot exactly
        options.imageSeconds = 5;
        BackendStub server = new BackendStub(content, System.getProperty("app.pin", "1234"), options);
        server.start();
        // entries are separated by ";" (JSON holds commas); a command is type[=kwargs as JSON]
        for (String command : System.getProperty("app.commands", "").split(";")) {
            // The split limit of 2 keeps any "=" inside the JSON. For example, a={"b":1} queues
            // type a with kwargs {"b":1}, and a alone queues a with null kwargs. The empty entry
            // that the empty default yields is skipped.
            String[] parts = command.split("=", 2);
            if (!command.isEmpty()) server.queueCommand(parts[0],
                    parts.length > 1 ? JsonParser.parseString(parts[1]).getAsJsonObject() : null);
        }
        for (String message : System.getProperty("app.streams", "").split(";")) {
            // Each entry is name=message. The message may itself contain "=", and entries with no
            // "=" are ignored.
            if (message.contains("=")) server.streamMessage(message.split("=", 2)[0], message.split("=", 2)[1]);
        }
        if (Boolean.getBoolean("app.bind")) server.activateOnBind();
        String entrypoint = System.getProperty("app.entrypoint", "");
        // An explicit app.entrypoint wins over the stub's own address.
        if (entrypoint.isEmpty()) entrypoint = server.entrypoint();
        // The child runs on the same JDK as the host.
        String java = System.getProperty("java.home") + "/bin/java";
        long end = System.currentTimeMillis() + seconds * 1000;
        int rc = 0;
        // Boots are numbered from 1. The deadline is checked only before each boot starts, so a
        // running boot is never cut off by this loop.
        for (int boot = 1; boot <= Integer.getInteger("app.boots", 4) && System.currentTimeMillis() < end; boot++) {
            System.out.println("=== BOOT " + boot);
            // The flags do the following. Allowing the security manager lets Device.trapExit
            // install one. The hosts file and trust store let the app reach the stub over TLS. The
            // PIN is passed only on the first boot, and not at all when the stub activates on
            // bind. app.millis is the remaining time, at least 1000 ms. JUnitCore then runs boot()
            // as this class's single test.
            List<String> cmd = new ArrayList<>(List.of(java,
                    "-Djava.security.manager=allow",
                    "--add-opens=java.base/java.io=ALL-UNNAMED",
                    "-Drobolectric.usePreinstrumentedJars=false",
                    "-Drobolectric.graphicsMode=NATIVE",
                    "-Djdk.net.hosts.file=" + new File("stubs/hosts").getAbsolutePath(),
                    "-Djavax.net.ssl.trustStore=" + server.trustStore(new File(device, "truststore.p12")),
                    "-Djavax.net.ssl.trustStorePassword=" + BackendStub.TRUST_STORE_PASSWORD,
                    "-Dapp.device=" + device,
                    "-Dapp.entrypoint=" + entrypoint,
                    "-Dapp.pin=" + (boot == 1 && !Boolean.getBoolean("app.bind") ? System.getProperty("app.pin", "") : ""),
                    "-Dapp.millis=" + Math.max(1000, end - System.currentTimeMillis()),
                    "-cp", System.getProperty("java.class.path"),
                    "org.junit.runner.JUnitCore", AppLauncher.class.getName()));
            // inheritIO shows the child's output in the host console.
            rc = new ProcessBuilder(cmd).inheritIO().start().waitFor();
            // Any other code, including 0 or a failed test, ends the loop and becomes main's exit
            // code. A reboot code is turned into 0, so if the last allowed boot asked for a
            // restart, main still exits 0.
            if (rc != REBOOT_EXIT) break;
            rc = 0;
        }
        server.close();
        System.exit(rc);
    }

    /** One boot of the device. */
    @Test
    public void boot() throws Exception {
        // Without the trap, MainApplication.reboot's System.exit would kill the JVM before the
        // device state is saved.
        Device.trapExit();
        Context app = RuntimeEnvironment.getApplication();
        // Grants the storage permissions a device owner would have granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Sets up the process lifecycle owner that this content provider initializes when an app
        // starts.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // The device reports 1 GiB (1L << 30 bytes) free of 2 GiB total, with a 100 MiB low-memory
        // threshold.
        memory.availMem = 1L << 30;
        memory.totalMem = 2L << 30;
        memory.threshold = 100L << 20;
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        long end = System.currentTimeMillis() + Long.getLong("app.millis", 20000L);
        String pin = System.getProperty("app.pin", "");
        Activity current = null;
        try {
            current = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Polls until the time given by main runs out or the app requests a restart.
            while (System.currentTimeMillis() < end && Device.restarts == 0) {
                // idleFor advances the looper clock by 100 ms and the sleep gives background
                // threads 100 ms of real time, keeping both clocks roughly in step.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
                grantRequests(current);
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                // Only activities of the app's own package are built. Each one built becomes
                // current, which the PIN typing and the final report then use.
                if (next != null && next.getComponent() != null
                        && next.getComponent().getPackageName().equals(app.getPackageName())) {
                    current = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                            .asSubclass(Activity.class), next).setup().get();
                    System.out.println("ACTIVITY: " + current.getClass().getName());
                }
                Intent service;
                // Drains every started service. Intents without a component are skipped.
                while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                    if (service.getComponent() == null) continue;
                    Robolectric.buildService(Class.forName(service.getComponent().getClassName())
                            .asSubclass(Service.class), service).create().startCommand(0, 1);
                    System.out.println("SERVICE: " + service.getComponent().getClassName());
                }
                // The PIN is cleared once typed, so it is entered only once per boot.
                if (!pin.isEmpty() && actAsUser(current, pin)) pin = "";
            }
        } catch (Device.Restart ignored) {
            // the boot ends here; main() boots the app again
        }
        report(current);
        saveDevice(app);
        // halt skips shutdown hooks, so output is flushed here.
        System.out.flush();
        // The trap is lifted first because halt also goes through the security manager's exit
        // check, which would otherwise throw Restart.
        Device.releaseExit();
        // The exit code tells main() whether to boot again.
        Runtime.getRuntime().halt(Device.restarts > 0 ? REBOOT_EXIT : 0);
    }

    /** The user's answers to the system dialogs the app opens: device admin and screen capture are allowed. */
    private static void grantRequests(Activity activity) {
        if (activity == null) return;
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult request;
        // Every pending startActivityForResult gets RESULT_OK, so the app sees each request
        // accepted.
        while ((request = shadow.getNextStartedActivityForResult()) != null) {
            Intent intent = request.intent;
            if (DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN.equals(intent.getAction())) {
                ComponentName admin = intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN);
                DevicePolicyManager dpm = activity.getSystemService(DevicePolicyManager.class);
                // For a device-admin request, the admin component is also made active, so the
                // app's later admin checks succeed.
                shadowOf(dpm).setActiveAdmin(admin);
            }
            System.out.println("GRANTED: " + intent);
            shadow.receiveResult(intent, Activity.RESULT_OK, new Intent());
        }
    }

    /** On the activation screen: picks the storage card, then types the PIN and sends it. */
    private static boolean actAsUser(Activity activity, String pin) {
        // Only a live FragmentActivity is treated as the activation screen.
        if (!(activity instanceof FragmentActivity) || activity.isFinishing()) return false;
        View root = activity.getWindow().getDecorView();
        RadioGroup storages = root.findViewById(R.id.radio_group_storage);
        // Storage choice comes first. It returns false so the PIN is still pending for a later
        // poll.
        if (storages != null && storages.isShown() && storages.getChildCount() > 0) {
            // the last one listed is the device's storage card
            storages.getChildAt(storages.getChildCount() - 1).performClick();
            root.findViewById(R.id.send_button).performClick();
            return false;
        }
        // Takes the first EditText inside the fragments container, in depth-first order.
        EditText field = find(root, EditText.class, R.id.fragments_container);
        if (field == null || !field.isShown()) return false;
        field.setText(pin);
        // The send button beside the field is preferred; otherwise any send button on the screen
        // is used.
        View send = ((View) field.getParent()).findViewById(R.id.send_button);
        if (send == null) send = root.findViewById(R.id.send_button);
        System.out.println("TYPED PIN: " + pin);
        send.performClick();
        // true tells boot() the PIN has been sent.
        return true;
    }

    private static <T extends View> T find(View root, Class<T> type) {
        return find(root, type, View.NO_ID);
    }

    private static <T extends View> T find(View root, Class<T> type, int insideId) {
        // With NO_ID the search starts at root. An id that is not found yields null.
        View scope = insideId == View.NO_ID ? root : root.findViewById(insideId);
        if (scope == null) return null;
        // The search is pre-order: the scope itself is checked before its children.
        if (type.isInstance(scope)) return type.cast(scope);
        if (scope instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) scope;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Children are searched with NO_ID, so each search starts at the child itself.
                T found = find(group.getChildAt(i), type, View.NO_ID);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void report(Activity activity) throws IOException {
        if (activity == null) return;
        View root = activity.getWindow().getDecorView();
        System.out.println("CURRENT ACTIVITY: " + activity.getClass().getName());
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("TEXTS ON SCREEN: " + texts);
        // Math.max(1, …) keeps the bitmap size non-zero when the decor view was never laid out.
        int width = Math.max(1, root.getWidth()), height = Math.max(1, root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The file is named after the activity, so a later boot on the same activity overwrites
        // it.
        File png = new File("target/screen-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("SCREEN PNG: " + png.getAbsolutePath());
    }

    private static void collectTexts(View view, List<String> texts) {
        // isShown is false for a view with any hidden ancestor, so skipping here also skips hidden
        // subtrees.
        if (!view.isShown()) return;
        // Empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), texts);
        }
    }

    private static void saveDevice(Context app) throws IOException {
        File device = new File(System.getProperty("app.device"));
        // Pending main-looper work runs first, then QueuedWork.waitToFinish waits for queued
        // SharedPreferences writes to reach disk before copying.
        shadowOf(Looper.getMainLooper()).idle();
        android.app.QueuedWork.waitToFinish();
        // Only preferences and databases are copied back. External storage already lives in the
        // device folder's sdcard directory.
        for (String dir : new String[]{"shared_prefs", "databases"}) {
            copyTree(new File(app.getDataDir(), dir).toPath(), new File(device, "data/" + dir).toPath());
        }
    }

    static void copyTree(Path from, Path to) throws IOException {
        // A missing source is a no-op, which covers a device that has no saved data yet.
        if (!Files.exists(from)) return;
        try (Stream<Path> paths = Files.walk(from)) {
            // Files.walk yields a directory before its contents, so each target directory exists
            // before its files are copied.
            for (Path p : (Iterable<Path>) paths::iterator) {
                // The relative path goes through toString, so it resolves even if the two paths
                // belong to different file systems.
                Path target = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(target);
                else Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void deleteTree(Path root) throws IOException {
        if (!Files.exists(root)) return;
        try (Stream<Path> paths = Files.walk(root)) {
            // Reverse order puts each path after its children, so every directory is empty when it
            // is deleted. Delete failures are ignored.
            paths.sorted((a, b) -> b.compareTo(a)).forEach(p -> p.toFile().delete());
        }
    }

    /**
     * The device's storage under the app: before the app starts, its data folder and its external storage are the
     * ones kept in app.device, and a new device gets the backend address as its entrypoint setting.
     */
    public static class DeviceApplication extends MainApplication {
        @Override
        protected void attachBaseContext(Context base) {
            // App logs go to standard output alongside the launcher's own lines.
            ShadowLog.stream = System.out;
            File device = new File(System.getProperty("app.device", "target/device"));
            File storage = new File(device, "sdcard");
            storage.mkdirs();
            // External storage points at the device folder's sdcard, so downloaded content
            // persists between boots.
            ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
            ShadowEnvironment.setExternalStoragePublicDirectory(storage.toPath());
            ShadowEnvironment.addExternalDir(storage.getAbsolutePath());
            try {
                // The restore happens before super.attachBaseContext, so MainApplication already
                // reads the restored preferences and databases.
                for (String dir : new String[]{"shared_prefs", "databases"}) {
                    copyTree(new File(device, "data/" + dir).toPath(), new File(base.getDataDir(), dir).toPath());
                }
            } catch (IOException e) {
                // A failed restore aborts startup rather than booting with partial data.
                throw new IllegalStateException(e);
            }
            String entrypoint = System.getProperty("app.entrypoint");
            // The entrypoint is seeded only when no preferences were saved, that is on a new
            // device. Later boots keep what the app itself stored.
            if (entrypoint != null && !new File(device, "data/shared_prefs").exists()) {
                base.getSharedPreferences(SHARED_REFERENCES_NAME, MODE_PRIVATE).edit()
                        .putString(PREFERENCES_KEY_SETTINGS_ENRYPOINT, entrypoint).commit();
            }
            super.attachBaseContext(base);
        }
    }
}
