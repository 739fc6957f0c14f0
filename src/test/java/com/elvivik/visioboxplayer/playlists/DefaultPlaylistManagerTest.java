/*
 * Writes packages as JSON into the playlist file, with every referenced file copied into its
 * type's contents folder. It starts AppActivity and learns which file the player chose from the
 * "Play" lines of the BasePlayer log. One test checks that schedule rules (until, dtstart,
 * byweekday, byhour) select only the trigger active now. It also checks that a package with no
 * active schedule falls back to the filler, and that an external stream message plays its trigger.
 * Other tests check that a file named in capitals stays on disk while in use, and that playlist
 * audio plays under a silent video, which is muted, while a video with its own sound plays at full
 * volume.
 */
package com.elvivik.visioboxplayer.playlists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elvivik.visioboxplayer.AppActivity;
import com.elvivik.visioboxplayer.BuildConfig;
import com.elvivik.visioboxplayer.CorrectTime;
import com.elvivik.visioboxplayer.DefaultPlayer;
import com.elvivik.visioboxplayer.Device;
import com.elvivik.visioboxplayer.MainApplication;
import com.elvivik.visioboxplayer.R;
import com.elvivik.visioboxplayer.service.DataPlaylistManager;
import com.elvivik.visioboxplayer.service.DefaultPackageService;
import com.elvivik.visioboxplayer.stub.BackendStub;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

import org.joda.time.LocalDateTime;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DefaultPlaylistManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private BackendStub mBackend;
    private File mContent;

    @After
    public void tearDown() throws Exception {
        // Undoes Device.trapExit. Only the first test starts a backend, so mBackend may be null.
        Device.releaseExit();
        if (mBackend != null) mBackend.close();
    }

    /** A playback item of 1 s whose file is in place (an image's bytes serve every type). */
    private String item(int id, String type, String name, boolean audio) throws IOException {
        // CONTENT_TYPE_TO_DIR gives the subfolder for the type, so mContent must be set before any
        // item is built.
        File dir = new File(mContent, DataPlaylistManager.Companion.getCONTENT_TYPE_TO_DIR().get(type));
        Files.copy(Paths.get("stubs/server/content/image.jpg"), new File(dir, name).toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        // Each item lasts 1 second; play_audio goes in content_item_data, where the audio test
        // reads it.
        return "{\"id\":" + id + ",\"duration\":1,\"content_items\":[{\"type\":\"" + type + "\",\"path\":\"" + name
                + "\",\"content_item_data\":{\"play_audio\":" + audio + "}}]}";
    }

    private String item(int id, String name) throws IOException {
        return item(id, "image", name, false);
    }

    private String trigger(int id, String type, String data, String name) throws IOException {
        // The trigger's single playback item has an id of ten times the trigger id; for example,
        // trigger 5 gets item 50.
        return "{\"id\":" + id + ",\"type\":\"" + type + "\",\"data\":" + data + ",\"playback_items\":["
                + item(id * 10, name) + "]}";
    }

    private static String rule(String rule) {
        return "{\"rrule\":{" + rule + "}}";
    }

    /** The rule's wall-clock time written as UTC. */
    private static String utc(LocalDateTime time) {
        // LocalDateTime prints without a zone, so adding "Z" presents the local wall-clock fields
        // as UTC.
        return "\"" + time + "Z\"";
    }

    /** The package as SyncCommand leaves it through DataPlaylistManager: the SyncResponse as JSON. */
    private void store(int id, String... triggers) throws IOException {
        // The version is set to VERSION_PACKAGE_DATA so no migration applies. Filler item 90,
        // filler.jpg, is in every stored package.
        String json = "{\"_version\":" + BuildConfig.VERSION_PACKAGE_DATA + ",\"id\":" + id
                + ",\"settings\":{},\"content_package\":{\"triggers\":[" + String.join(",", triggers)
                + "],\"data\":[],\"fillers\":[" + item(90, "filler.jpg") + "]}}";
        Files.write(Paths.get(MainApplication.getInstance().getPlaylistFile()), json.getBytes(StandardCharsets.UTF_8));
    }

    /** The file name of the item the player was last told to play. */
    private static String played() {
        String last = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BasePlayer")) {
            if (item.msg.startsWith("Play ")) last = item.msg;
        }
        // Keeps the text between the last '/' and the first ','; for example, "Play image:
        // /card/contents/images/now.jpg, duration: 1" gives "now.jpg".
        return last == null ? null : last.substring(last.lastIndexOf('/') + 1, last.indexOf(','));
    }

    /** Starts AppActivity on the stored package and runs the main looper's clock until it plays the file. */
    private static AppActivity startPlaying(String name) {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Waits until the playlist manager has logged anything before advancing the looper clock.
        assertTrue(Device.waitFor(5000, () -> !ShadowLog.getLogsForTag("DefaultPlaylistManager").isEmpty()));
        // Runs at most 100 steps of 50 ms of main-looper time (5 seconds in all), stopping as soon
        // as the file plays.
        for (int i = 0; i < 100 && !name.equals(played()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertEquals(name, played());
        return activity;
    }

    @Test
    public void scheduleRulesPickThePlaylistElseFillersAndAnExternalPushGoesFirst() throws Exception {
        BackendStub.Options options = new BackendStub.Options();
        options.port = 0;
        options.updatePort = -1;
        mBackend = new BackendStub(folder.newFolder("content"), "1234", options).start();
        Device.trapExit();
        mContent = new File(Device.chooseStorage(folder.newFolder("card")), "contents");
        LocalDateTime now = CorrectTime.get().toLocalDateTime();
        // Joda numbers the days 1 (Monday) to 7, so day is 0 for Monday. On a Wednesday, day is 2
        // and the "other day" rule uses (2+2)%7 = 4.
        int day = now.getDayOfWeek() - 1;
        int hour = now.getHourOfDay();
        // The window reaches one day before and one day after now, so only the weekday and hour
        // fields decide triggers 3 to 5.
        String window = "\"dtstart\":" + utc(now.minusDays(1)) + ",\"until\":" + utc(now.plusDays(1));
        // Triggers 1 to 4 each fail on one field: ended an hour ago, starting in an hour, the
        // wrong weekday, and the wrong hour (at 23 h, (23+2)%24 = 1). Trigger 5 lists both the
        // current and the next day and hour, so only now.jpg qualifies.
        store(1, trigger(1, "schedule", rule("\"until\":" + utc(now.minusHours(1))), "ended.jpg"),
                trigger(2, "schedule", rule("\"dtstart\":" + utc(now.plusHours(1))), "future.jpg"),
                trigger(3, "schedule", rule(window + ",\"byweekday\":[" + (day + 2) % 7 + "]"), "otherday.jpg"),
                trigger(4, "schedule", rule(window + ",\"byhour\":[" + (hour + 2) % 24 + "]"), "otherhour.jpg"),
                trigger(5, "schedule", rule(window + ",\"byweekday\":[" + day + "," + (day + 1) % 7
                        + "],\"byhour\":[" + hour + "," + (hour + 1) % 24 + "]"), "now.jpg"));

        DefaultPlayer player = startPlaying("now.jpg").findViewById(R.id.player);

        // The second package holds only an ended schedule and an external trigger that waits for
        // "start" on the stub's /stream/external.
        store(2, trigger(6, "schedule", rule("\"until\":" + utc(now.minusHours(1))), "ended.jpg"),
                trigger(7, "external", "{\"events\":[{\"type\":\"url\",\"url\":\"" + mBackend.url()
                        + "/stream/external\",\"data\":\"start\"}]}", "external.jpg"));
        // init reloads the file, idle runs the posted work, and onCompletion ends the current
        // item. With nothing scheduled, the next choice is the filler.
        DefaultPackageService.getInstance().init();
        shadowOf(Looper.getMainLooper()).idle();
        player.onCompletion();
        assertEquals("filler.jpg", played());

        mBackend.streamMessage("external", "start");
        // The external trigger only fires when the stub sends "start" on the external stream.
        assertTrue(Device.waitFor(8000, () -> "external.jpg".equals(played())));
    }

    @Test
    public void aFileNamedInCapitalsStaysWhileThePackageUsesIt() throws Exception {
        mContent = new File(Device.chooseStorage(folder.newFolder("card")), "contents");
        store(1, "{\"id\":1,\"type\":\"schedule\",\"data\":{\"rrule\":{}},\"playback_items\":["
                + item(11, "Shown.jpg") + "]}");
        startPlaying("Shown.jpg");
        // The capitalised file is still on disk after playback has begun.
        assertTrue(new File(mContent, "images/Shown.jpg").isFile());
    }

    @Test
    public void playlistAudioPlaysUnderItemsWithoutTheirOwnSound() throws Exception {
        mContent = new File(Device.chooseStorage(folder.newFolder("card")), "contents");
        store(1, "{\"id\":1,\"type\":\"schedule\",\"data\":{\"rrule\":{}},\"playback_items\":["
                + item(11, "video", "silent.mp4", false) + "," + item(12, "video", "sound.mp4", true)
                + "],\"audio_playback_items\":[" + item(13, "audio", "track.mp3", false) + "]}");
        AppActivity activity = startPlaying("silent.mp4");
        // The video player behind the video_render PlayerView is a SimpleExoPlayer, whose volume
        // shows the muting.
        SimpleExoPlayer video = (SimpleExoPlayer) ((PlayerView) activity.findViewById(R.id.video_render)).getPlayer();
        // The playlist audio track is started along with the first video and logged by AudioPlayer
        // with its path.
        assertTrue(ShadowLog.getLogsForTag("AudioPlayer").stream().anyMatch(l -> l.msg.contains("/track.mp3,")));
        assertEquals(0f, video.getVolume(), 0f);

        // Advancing one second, the item duration, moves to sound.mp4, whose play_audio is true,
        // and the video volume goes back to 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("sound.mp4", played());
        assertEquals(1f, video.getVolume(), 0f);
    }
}
