/*
 * Tests the player's VAST ad path at two levels. The first two tests run a whole activated device
 * against a local backend: play() adds the filler image, starts the backend with 3-second images
 * and videos, traps app exits and launches AppActivity, after which the tests read the backend's
 * request log, the playback rows and the log output. The third test drives a DefaultPlaylist
 * directly, built from one-letter names by playlist(), and hands it ads through onCompleteVast to
 * check where an ad enters the queue and that the original order then resumes.
 */
package com.elvivik.visioboxplayer.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.elvivik.visioboxplayer.AppActivity;
import com.elvivik.visioboxplayer.Device;
import com.elvivik.visioboxplayer.MainApplication;
import com.elvivik.visioboxplayer.ProgrammaticManager;
import com.elvivik.visioboxplayer.data.dao.PlaybackEntity;
import com.elvivik.visioboxplayer.data.responses.SyncResponse;
import com.elvivik.visioboxplayer.data.types.content.PlaybackItem;
import com.elvivik.visioboxplayer.data.types.programmatics.BaseProgrammatic;
import com.elvivik.visioboxplayer.data.types.programmatics.VastProgrammatic;
import com.elvivik.visioboxplayer.data.types.triggers.ScheduleTrigger;
import com.elvivik.visioboxplayer.medias.DefaultPlaylist;
import com.elvivik.visioboxplayer.medias.Media;
import com.elvivik.visioboxplayer.medias.VastMedia;
import com.elvivik.visioboxplayer.stub.BackendStub;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VastClientTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private BackendStub mBackend;

    @After
    public void tearDown() throws Exception {
        Device.releaseExit();
        if (mBackend != null) mBackend.close();
    }

    /** An activated device playing the backend's package of the content: an item, then the filler's VAST slot. */
    private void play(File content) throws Exception {
        new File(content, "fillers").mkdirs();
        // The source path is relative, so it resolves against the working directory the tests run
        // in.
        Files.copy(Paths.get("stubs/server/content/fillers/filler.jpg"), new File(content, "fillers/filler.jpg").toPath());
        BackendStub.Options options = new BackendStub.Options();
        options.port = 0;
        options.updatePort = -1;
        // Three-second images and videos keep the item and the VAST slot short enough for the 25 s
        // waits below.
        options.imageSeconds = 3;
        options.videoSeconds = 3;
        mBackend = new BackendStub(content, "1234", options).start();
        Device.trapExit();
        Device.chooseStorage(folder.newFolder("card"));
        Device.activate(mBackend);
        Robolectric.buildActivity(AppActivity.class).setup();
    }

    /**
     * True if any playback row carries this item id, that is, the slot played at least once; all
     * rows are loaded on every call.
     */
    private static boolean slotPlayed(int playbackItemId) {
        for (PlaybackEntity row : MainApplication.getInstance().getDaoSession().getPlaybackEntityDao().loadAll()) {
            if (row.getPlayback_item_id() == playbackItemId) return true;
        }
        return false;
    }

    @Test
    public void vastSlotPlaysTheCachedAdAndHitsItsImpression() throws Exception {
        File content = folder.newFolder("content");
        // no mvhd box: the backend gives it (and the ad) videoSeconds
        byte[] video = {0, 0, 0, 8, 'f', 'r', 'e', 'e'};
        Files.write(new File(content, "video.mp4").toPath(), video);
        play(content);

        // the ad's impression and tracking, and the platform's impression, are hit when it plays
        assertTrue(Device.waitFor(25000, () -> mBackend.requests()
                .containsAll(List.of("GET /vast/impression", "GET /vast/track/start", "GET /vast/action"))));
        // Sampled once the three hits have arrived; by then the sensor-gate POST and a VAST
        // request with measurements must also be in the log.
        List<String> requests = mBackend.requests();
        assertTrue(requests.contains("POST /sensor-gate"));
        assertTrue(requests.stream().anyMatch(r -> r.startsWith("GET /vast?measurements=")));

        File[] cached = new File(MainApplication.getInstance().getContentDir(), "vast").listFiles();
        // Exactly one file is cached, holding the video's eight bytes, and a Play video log line
        // names that file under vast/.
        assertEquals(1, cached.length);
        assertArrayEquals(video, Files.readAllBytes(cached[0].toPath()));
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.startsWith("Play video: ")
                && l.msg.contains("vast/" + cached[0].getName())));
    }

    @Test
    public void vastAnswerWithoutAnAdLeavesTheFillerInItsSlot() throws Exception {
        File content = folder.newFolder("content");
        // no video: the backend's VAST endpoint has no media file to offer
        Files.copy(Paths.get("stubs/server/content/image.jpg"), new File(content, "image.jpg").toPath());
        play(content);

        // item 101 is the image, 102 the filler slot
        assertTrue(Device.waitFor(25000, () -> slotPlayed(102)));
        List<String> requests = mBackend.requests();
        // The VAST request is still made, yet without a media file the impression is never hit,
        // while item 102 still gets its playback row.
        assertTrue(requests.stream().anyMatch(r -> r.startsWith("GET /vast?")));
        assertFalse(requests.contains("GET /vast/impression"));
    }

    /** A playlist of 1 s items named by letters: F a filler, X an item with an alternative ad platform. */
    private static DefaultPlaylist playlist(String names) {
        ScheduleTrigger trigger = new ScheduleTrigger();
        trigger.playback_items = new PlaybackItem[names.length()];
        for (int i = 0; i < names.length(); i++) {
            char name = names.charAt(i);
            // Each item's id is its letter's char code, for example A gives 65, so next() can cast
            // the id back to the name; only F items get a filler object.
            trigger.playback_items[i] = new Gson().fromJson("{\"id\":" + (int) name + ",\"duration\":1,\"content_items\":"
                    + "[{\"content_item_data\":{}}]" + (name == 'F' ? ",\"filler\":{\"stub\":true}}" : "}"), PlaybackItem.class);
            if (name == 'X') {
                VastProgrammatic vast = new VastProgrammatic();
                vast.data = new VastProgrammatic.Data();
                // This test starts no backend; ads reach the playlist directly through
                // onCompleteVast.
                vast.data.url = "http://127.0.0.1:9/vast";
                trigger.playback_items[i].programmatic_platforms = new BaseProgrammatic[]{vast};
            }
        }
        DefaultPlaylist playlist = new DefaultPlaylist(1, 1);
        assertTrue(playlist.createBase(trigger, new HashMap<>()));
        return playlist;
    }

    /** The names of the next media the playlist gives; an ad is V. */
    private static String next(DefaultPlaylist playlist, int count) {
        StringBuilder names = new StringBuilder();
        // Each media's playback item id is cast back to a letter, which is how ads from ad() read
        // as V.
        for (int i = 0; i < count; i++) names.append((char) playlist.nextMedia().getPlaybackItemId());
        return names.toString();
    }

    private static VastMedia ad(double seconds) {
        // The V passed third is the id that next() reads back; seconds is the ad's length,
        // compared against the 1 s items.
        return new VastMedia(1, 1, 'V', seconds, "ad.mp4", null, null);
    }

    @Test
    public void adsTakeTheirSlotOnlyAndTheQueueGoesOnInOrder() {
        MainApplication.getInstance().getAppComponent().inject(new BackgroundService()); // builds the package service
        // Default settings and an empty alternative map are set on the shared ProgrammaticManager,
        // so the playlists see no alternative platforms beyond the X item's own.
        ProgrammaticManager.Companion.getInstance().update(new SyncResponse.Settings());
        ProgrammaticManager.Companion.getInstance().updateAlternative(new HashMap<>());
        // an ad that comes when its filler already plays is dropped
        DefaultPlaylist playlist = playlist("AFBC");
        playlist.nextMedia();
        // In the queue AFBC, A and then F were taken, so the ad offered for F comes late and B, C
        // follow unchanged.
        playlist.onCompleteVast(ad(1), playlist.nextMedia());
        assertEquals("BC", next(playlist, 2));

        // an alternative ad for the first item, asked for while the last one plays: too long, then fitting
        playlist = playlist("XAB");
        Media x = playlist.nextMedia();
        next(playlist, 2);
        // A 5 s ad exceeds X's 1 s slot, so the next cycle still reads X, A, B.
        playlist.onCompleteVast(ad(5), x);
        assertEquals("XAB", next(playlist, 3));
        VastMedia ad = ad(1);
        playlist.onCompleteVast(ad, x);
        // The 1 s ad now plays as V where X was, and A follows.
        assertEquals("VA", next(playlist, 2));
        // The media after V and A has this very ad object as its getNext(), and the three after it
        // read X, A, B again.
        assertSame(ad, playlist.nextMedia().getNext());
        assertEquals("XAB", next(playlist, 3));

        // a VAST ad in place of the leading fillers, without filler shuffle
        playlist = playlist("FFA");
        Media filler = playlist.nextMedia();
        next(playlist, 2);
        ad = ad(2);
        // The 2 s ad is offered for the first of the two 1 s fillers, and the next media read is
        // the single V.
        playlist.onCompleteVast(ad, filler);
        assertEquals("V", next(playlist, 1));
        assertSame(ad, playlist.nextMedia().getNext());
        assertEquals("FFA", next(playlist, 3));
    }
}
