/*
 * Writes a package in data schema 0 straight into the playlist file, puts its image where the item
 * should resolve, and starts AppActivity. It passes when the player logs playing that local image
 * for 2 seconds, taken from content_item_data, and when DefaultPackageService reports package id
 * 7. Together these show the old package was read from disk and turned into a playable one.
 */
package com.elvivik.visioboxplayer.data.migration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elvivik.visioboxplayer.AppActivity;
import com.elvivik.visioboxplayer.Device;
import com.elvivik.visioboxplayer.MainApplication;
import com.elvivik.visioboxplayer.service.DefaultPackageService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MigrationPackageTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A package stored by an app of schema 0: the server's files list, no path, the duration in the content data. */
    private static final String SCHEMA_0 = "{\"_version\":0,\"id\":7,\"content_package\":{\"data\":[],\"fillers\":[],"
            + "\"triggers\":[{\"id\":3,\"type\":\"schedule\",\"data\":{\"rrule\":{}},\"playback_items\":[{\"id\":11,"
            + "\"content_items\":[{\"type\":\"image\",\"files\":[{\"id\":\"file-5\",\"url\":\"http://cdn.example/f/5/pic.jpg\","
            + "\"md5\":\"\",\"size\":1}],\"content_item_data\":{\"duration\":2}}]}]}]}}";

    @Test
    public void schema0PackageOnDiskIsMigratedAndPlayed() throws Exception {
        // The image goes under contents/images of the chosen storage, named as the last segment of
        // the file URL in SCHEMA_0, pic.jpg.
        File storage = Device.chooseStorage(folder.getRoot());
        File image = new File(storage, "contents/images/pic.jpg");
        Files.copy(new File("stubs/server/content/image.jpg").toPath(), image.toPath());
        // The playlist file is written before the activity starts, so the package is loaded from
        // disk rather than fetched.
        Files.write(new File(MainApplication.getInstance().getPlaylistFile()).toPath(), SCHEMA_0.getBytes(StandardCharsets.UTF_8));

        Robolectric.buildActivity(AppActivity.class).setup();
        String played = "Play image: " + image.getPath() + ", duration: 2";
        // A prefix match is used because the log message may carry more after the duration; the
        // wait lasts up to 10000 ms.
        assertTrue(Device.waitFor(10000, () -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.startsWith(played))));
        assertEquals(7, DefaultPackageService.getInstance().packageId);
    }
}
