package com.elvivik.visioboxplayer.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elvivik.visioboxplayer.AppActivity;
import com.elvivik.visioboxplayer.Device;
import com.elvivik.visioboxplayer.MainApplication;
import com.elvivik.visioboxplayer.data.dao.PlaybackEntity;
import com.elvivik.visioboxplayer.stub.BackendStub;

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
        Files.copy(Paths.get("stubs/server/content/fillers/filler.jpg"), new File(content, "fillers/filler.jpg").toPath());
        BackendStub.Options options = new BackendStub.Options();
        options.port = 0;
        options.updatePort = -1;
        options.imageSeconds = 3;
        options.videoSeconds = 3;
        mBackend = new BackendStub(content, "1234", options).start();
        Device.trapExit();
        Device.chooseStorage(folder.newFolder("card"));
        Device.activate(mBackend);
        Robolectric.buildActivity(AppActivity.class).setup();
    }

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
        List<String> requests = mBackend.requests();
        assertTrue(requests.contains("POST /sensor-gate"));
        assertTrue(requests.stream().anyMatch(r -> r.startsWith("GET /vast?measurements=")));

        File[] cached = new File(MainApplication.getInstance().getContentDir(), "vast").listFiles();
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
        assertTrue(requests.stream().anyMatch(r -> r.startsWith("GET /vast?")));
        assertFalse(requests.contains("GET /vast/impression"));
    }
}
