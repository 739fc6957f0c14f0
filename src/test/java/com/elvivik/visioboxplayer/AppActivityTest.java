/*
 * Robolectric tests of the player screen. The first test plays a synced package from the
 * BackendStub and checks its journals. The second checks that widgets are removed and destroyed.
 * The third covers the Ctrl+N settings menu: it previews window and orientation edits, saves them
 * to preferences, drops unsaved ones on Esc, and applies the expanding timeout. Device traps
 * process exits and runs the main looper in step with real time. tearDown lifts the exit trap and
 * closes the backend after every test.
 */
package com.elvivik.visioboxplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;

import com.elvivik.visioboxplayer.components.views.VBrowserView;
import com.elvivik.visioboxplayer.components.views.WidgetsView;
import com.elvivik.visioboxplayer.data.types.journals.BaseJournal;
import com.elvivik.visioboxplayer.data.types.journals.PlaybackItemJournal;
import com.elvivik.visioboxplayer.medias.MediaItem;
import com.elvivik.visioboxplayer.service.DefaultPackageService;
import com.elvivik.visioboxplayer.stub.BackendStub;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private BackendStub mBackend;

    @After
    public void tearDown() throws Exception {
        // Resetting the security manager here keeps an exit trap set by one test from reaching the
        // next.
        Device.releaseExit();
        // Only the sync test starts a backend, hence the null check.
        if (mBackend != null) mBackend.close();
    }

    /** The render of MediaView shown (alpha 1) while the player is visible, else null. */
    private static String shown(AppActivity activity) {
        // While the player is hidden, no render counts as shown.
        if (activity.findViewById(R.id.player).getVisibility() != View.VISIBLE) return null;
        String shown = null;
        for (int id : new int[]{R.id.image_render, R.id.video_render, R.id.html_render}) {
            if (activity.findViewById(id).getAlpha() == 1f) {
                // If two renders are opaque at once, the state is ambiguous and null is returned,
                // so the caller keeps waiting instead of recording it.
                if (shown != null) return null;
                // The resource entry name, for example "image_render", is what the expected list
                // below compares against.
                shown = activity.getResources().getResourceEntryName(id);
            }
        }
        return shown;
    }

    private static List<String> playbackJournals() {
        List<String> rows = new ArrayList<>();
        for (BaseJournal<?> journal : Journal_Factory.create().get().next()) {
            if (journal instanceof PlaybackItemJournal) {
                PlaybackItemJournal.Data data = ((PlaybackItemJournal) journal).data;
                // Only playback rows are kept. Each is formatted as
                // device_data_id/trigger_id/playback_item_id so it can be compared with plain
                // strings.
                rows.add(data.device_data_id + "/" + data.trigger_id + "/" + data.playback_item_id);
            }
        }
        return rows;
    }

    @Test
    public void syncedPackagePlaysItsItemsInTurnWithJournals() throws Exception {
        File content = folder.newFolder("content");
        Files.copy(Paths.get("stubs/server/content/image.jpg"), new File(content, "image.jpg").toPath());
        Files.copy(Paths.get("stubs/server/content/widget.zip"), new File(content, "widget.zip").toPath());
        // no mvhd box: the stand-in gives it videoSeconds
        Files.write(new File(content, "video.mp4").toPath(), new byte[]{0, 0, 0, 8, 'f', 'r', 'e', 'e'});
        // The options give each media type one second and keep filler shuffling off, so the three
        // items can cycle within the 20-second wait below.
        BackendStub.Options options = new BackendStub.Options();
        options.port = 0;
        options.updatePort = -1;
        options.vast = false;
        options.fillerShuffle = false;
        options.imageSeconds = 1;
        options.htmlSeconds = 1;
        options.videoSeconds = 1;
        // "1234" is the PIN passed to the stub, and start() returns the running stub.
        mBackend = new BackendStub(content, "1234", options).start();
        // The trap is set before any app code runs, so an exit the app requests throws
        // Device.Restart instead of ending the test JVM.
        Device.trapExit();
        // Storage and activation are written to preferences before the activity is built, so it
        // starts as an activated device with its content folders in place.
        Device.chooseStorage(folder.newFolder("card"));
        Device.activate(mBackend);

        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        List<String> shown = new ArrayList<>();
        assertTrue(shown.toString(), Device.waitFor(20000, () -> {
            String now = shown(activity);
            // A render is recorded only when it differs from the last one recorded, so repeats and
            // null polls are skipped. The list itself serves as the failure message.
            if (now != null && (shown.isEmpty() || !now.equals(shown.get(shown.size() - 1)))) shown.add(now);
            return shown.size() >= 3;
        }));
        // The first three changes must come in package order: image, then video, then HTML.
        assertEquals(List.of("image_render", "video_render", "html_render"), shown.subList(0, 3));

        int packageId = DefaultPackageService.getInstance().packageId;
        // device_data_id is the synced package's id, with trigger 1 and items 101 to 103, as the
        // stub serves them.
        List<String> expected = List.of(packageId + "/1/101", packageId + "/1/102", packageId + "/1/103");
        // Journals are written off the main thread, so the test polls for them rather than reading
        // them once.
        assertTrue(Device.waitFor(5000, () -> playbackJournals().containsAll(expected)));
    }

    @Test
    public void widgetsAreRemovedAndDestroyedWhenTheNextItemHasNone() {
        WidgetsView widgets = new WidgetsView(RuntimeEnvironment.getApplication());
        MediaItem item = new MediaItem();
        item.url = "about:blank";
        // One item adds one VBrowserView child.
        widgets.loadWidgets(List.of(item));
        VBrowserView widget = (VBrowserView) widgets.getChildAt(0);
        // Loading an empty list must remove the child and also call destroy on it, which the
        // shadow records.
        widgets.loadWidgets(List.of());
        assertEquals(0, widgets.getChildCount());
        assertTrue(shadowOf(widget).wasDestroyCalled());
    }

    @Test
    public void settingsMenuPreviewsSavesAndDropsUnsavedEdits() {
        Device.chooseStorage(folder.getRoot());
        SharedPreferences prefs = MainApplication.getInstance().getSharedPreferences();
        // nothing listens there: the package sync started by the activity only fails
        prefs.edit().putString(MainApplication.PREFERENCES_KEY_SETTINGS_ENRYPOINT, "http://127.0.0.1:9").commit();
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        View menu = activity.findViewById(R.id.app_menu);
        // A key-up of N with META_CTRL_ON stands for Ctrl+N, which shows the menu.
        KeyEvent ctrlN = new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_N, 0, KeyEvent.META_CTRL_ON);
        activity.onKeyUp(KeyEvent.KEYCODE_N, ctrlN);
        assertEquals(View.VISIBLE, menu.getVisibility());

        int[] fields = {R.id.window_x, R.id.window_y, R.id.window_width, R.id.window_height};
        String[] values = {"10", "20", "300", "200"};
        // The four fields are filled in order: x, y, width, height.
        for (int i = 0; i < fields.length; i++) ((EditText) activity.findViewById(fields[i])).setText(values[i]);
        ListView orientations = activity.findViewById(R.id.orientation);
        // Clicking position 1 picks the second orientation, which is then expected to be requested
        // orientation 1.
        orientations.performItemClick(null, 1, 1);
        WindowManager.LayoutParams window = activity.getWindow().getAttributes();
        // Edits are previewed at once on the window and orientation, but settings.x keeps its
        // default 0 until Save.
        assertEquals("10 20 300 200", window.x + " " + window.y + " " + window.width + " " + window.height);
        assertEquals(1, activity.getRequestedOrientation());
        assertEquals(0, prefs.getInt("settings.x", 0));

        EditText expanding = activity.findViewById(R.id.expanding_timeout);
        expanding.setText("6");
        // Save hides the menu and writes all six values, including expanding timeout 6 under
        // settings.expanding.
        activity.findViewById(R.id.save_config).performClick();
        assertEquals(View.GONE, menu.getVisibility());
        assertEquals("10 20 300 200 1 6", prefs.getInt("settings.x", -1) + " " + prefs.getInt("settings.y", -1) + " "
                + prefs.getInt("settings.width", -1) + " " + prefs.getInt("settings.height", -1) + " "
                + prefs.getInt(MainApplication.PREFERENCES_KEY_ROTATION, -1) + " " + prefs.getInt("settings.expanding", -1));

        // bars the user brings up are hidden again after the saved expanding timeout
        View decor = activity.getWindow().getDecorView();
        // Clearing the system UI flags stands in for the user bringing up the bars.
        decor.setSystemUiVisibility(0);
        // At 5.5 s of the 6 s timeout the fullscreen flag is still clear. One more second later it
        // has been set again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5500));
        assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);

        // an edit closed with Esc is dropped: the saved window comes back
        activity.onKeyUp(KeyEvent.KEYCODE_N, ctrlN);
        ((EditText) activity.findViewById(R.id.window_x)).setText("50");
        // Position 0 changes the previewed orientation. After Esc, the saved orientation 1 and x
        // 10 come back, and preferences still hold 10.
        orientations.performItemClick(null, 0, 0);
        assertEquals(50, activity.getWindow().getAttributes().x);
        activity.onKeyUp(KeyEvent.KEYCODE_ESCAPE, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ESCAPE));
        assertEquals(View.GONE, menu.getVisibility());
        assertEquals(10, activity.getWindow().getAttributes().x);
        assertEquals(1, activity.getRequestedOrientation());
        assertEquals(10, prefs.getInt("settings.x", -1));

        // an expanding timeout below 5 saves 10
        activity.onKeyUp(KeyEvent.KEYCODE_N, ctrlN);
        expanding.setText("3");
        activity.findViewById(R.id.save_config).performClick();
        assertEquals(10, prefs.getInt("settings.expanding", -1));
        // The field itself is rewritten to the saved 10, not left showing 3.
        assertEquals("10", expanding.getText().toString());
    }
}
