/*
 * Robolectric tests that run each command through the CommandManager held by a SyncCommand,
 * against a BackendStub serving files from stubs/server/content. setUp starts the backend on a
 * free port, chooses a temporary storage and activates the device before SyncCommand is built.
 * tearDown cancels the command manager before closing the backend. Commands finish on other
 * threads, so tests wait with Device.waitFor on a listener, the backend's request log or its
 * uploads. Some tests instead call a single piece directly: the archive extractor, content item
 * serialization, and saving a sync response to a disk that is always full.
 */
package com.elvivik.visioboxplayer.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.elvivik.visioboxplayer.Config;
import com.elvivik.visioboxplayer.Device;
import com.elvivik.visioboxplayer.MainApplication;
import com.elvivik.visioboxplayer.data.responses.SyncResponse;
import com.elvivik.visioboxplayer.data.types.commands.Command;
import com.elvivik.visioboxplayer.data.types.commands.CommandReboot;
import com.elvivik.visioboxplayer.data.types.commands.CommandSetEntrypoint;
import com.elvivik.visioboxplayer.data.types.commands.CommandSynchronize;
import com.elvivik.visioboxplayer.data.types.commands.CommandUpdateData;
import com.elvivik.visioboxplayer.data.types.commands.CommandUploadLog;
import com.elvivik.visioboxplayer.data.types.content.ContentItem;
import com.elvivik.visioboxplayer.extractor.ArchExtractionRunnable;
import com.elvivik.visioboxplayer.medias.DefaultPlaylist;
import com.elvivik.visioboxplayer.stub.BackendStub;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Each command run through the CommandManager the app's component builds, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CommandsTest {
    /**
     * A relative path, resolved against the test run's working directory.
     */
    private static final File CONTENT = new File("stubs/server/content");

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private BackendStub backend;
    /** Never started: only holds what the component injects (its CommandManager, package service...). */
    private SyncCommand app;

    @Before
    public void setUp() throws Exception {
        BackendStub.Options options = new BackendStub.Options();
        options.port = 0;
        options.updatePort = -1;
        options.vast = false;
        options.streamHoldMillis = 200;
        // Uploads land in this temporary folder and are read back with backend.uploads.
        options.uploadDir = tmp.newFolder("uploads");
        backend = new BackendStub(CONTENT, "1234", options).start();
        Device.chooseStorage(tmp.newFolder("sdcard"));
        Device.activate(backend);
        app = new SyncCommand(-1);
    }

    @After
    public void tearDown() throws Exception {
        // Running commands are cancelled first, then the backend is closed.
        app.commandManager.cancel();
        backend.close();
    }

    private static String md5(File file) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()));
        // %032x pads to 32 hex digits, restoring leading zeros that BigInteger drops; a digest
        // starting with byte 0x0a still prints as "0a...".
        return String.format("%032x", new BigInteger(1, digest));
    }

    @Test
    public void synchronizeDownloadsChecksExtractsSavesAndAppliesThePackage() throws Exception {
        String contentDir = MainApplication.getInstance().getContentDir();
        String imageMd5 = md5(new File(CONTENT, "image.jpg"));
        // a download left unfinished by an earlier sync, of the full size but wrong bytes: the md5 check drops it
        Files.write(new File(contentDir, "images/" + imageMd5 + ".tmp").toPath(),
                new byte[(int) new File(CONTENT, "image.jpg").length()]);
        AtomicReference<List<DefaultPlaylist>> applied = new AtomicReference<>();
        // The listener is set before execute; applied is filled only when the package's playlists
        // are applied.
        app.packageService.setPlaylistListener((playlists, externals) -> applied.set(playlists));

        app.commandManager.execute(new Command[]{new CommandSynchronize(11, new CommandSynchronize.Arguments())});

        assertTrue(Device.waitFor(30000, () -> applied.get() != null));
        // The package id the backend serves must match both the service's packageId and the saved
        // playlist data's id.
        int packageId = backend.devicePackage(backend.url()).get("id").getAsInt();
        assertEquals(packageId, app.packageService.packageId);
        assertEquals(packageId, app.dataPlaylistManager.getPlaylistData().id);
        assertFalse(applied.get().isEmpty());
        // The final file is named md5 plus ".jpg", and its bytes hash to that md5 again, so the
        // zero-filled temporary file was not kept.
        assertEquals(imageMd5, md5(new File(contentDir, "images/" + imageMd5 + ".jpg")));
        // The widget archive is extracted into a folder named after the archive's md5, with
        // index.html inside.
        assertTrue(new File(contentDir, "widgets/" + md5(new File(CONTENT, "widget.zip")) + "/index.html").isFile());
        assertTrue(backend.requests().contains("GET /v3/device/data"));
    }

    @Test
    public void synchronizeResumesAPartlyDownloadedFile() throws Exception {
        String contentDir = MainApplication.getInstance().getContentDir();
        byte[] image = Files.readAllBytes(new File(CONTENT, "image.jpg").toPath());
        String imageMd5 = md5(new File(CONTENT, "image.jpg"));
        // The temporary file holds the first half of the real image's bytes.
        Files.write(new File(contentDir, "images/" + imageMd5 + ".tmp").toPath(), Arrays.copyOf(image, image.length / 2));
        AtomicReference<List<DefaultPlaylist>> applied = new AtomicReference<>();
        app.packageService.setPlaylistListener((playlists, externals) -> applied.set(playlists));

        app.commandManager.execute(new Command[]{new CommandSynchronize(12, new CommandSynchronize.Arguments())});

        assertTrue(Device.waitFor(30000, () -> applied.get() != null));
        assertEquals(imageMd5, md5(new File(contentDir, "images/" + imageMd5 + ".jpg")));
        // The image is requested exactly once, and the finished file still matches its md5.
        assertEquals(1, backend.requests().stream().filter("GET /files/image.jpg"::equals).count());
    }

    @Test
    public void anArchiveThatCannotReplaceAFilledFolderIsReportedAndKept() throws Exception {
        File zip = new File(tmp.getRoot(), "w.zip");
        Files.copy(new File(CONTENT, "widget.zip").toPath(), zip.toPath());
        File dest = tmp.newFolder("w");
        // The destination already holds a file, so extraction must replace a filled folder.
        Files.write(new File(dest, "old.html").toPath(), new byte[]{1});
        List<String> results = new ArrayList<>();
        // Runnable::run as the executor runs work on the test thread, so results is filled when
        // run() returns.
        new ArchExtractionRunnable(Runnable::run, new ArchExtractionRunnable.Callback() {
            @Override public void onExtractionComplete(String destPath) { results.add("complete"); }
            @Override public void onExtractionThrowable(Throwable throwable) { results.add("failed"); }
        }, dest.getPath(), zip.getPath(), true).run();
        // Only the failure callback fired, and the archive file is still there.
        assertEquals(List.of("failed"), results);
        assertTrue(zip.isFile());
    }

    @Test
    public void aContentItemWhoseFileCarriesItsDurationSerializes() throws Exception {
        ContentItem item = new ContentItem();
        item.file = new ContentItem.File();
        item.file.data = new ContentItem.File.Data();
        item.file.data.duration = 5;
        // writeObject throws if anything reachable from the item is not serializable; the test
        // passes when it returns.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(item);
    }

    @Test
    public void rebootRestartsOncePerId() {
        // With exit trapped, the reboot shows up as Device.Restart and raises Device.restarts.
        Device.trapExit();
        try {
            assertThrows(Device.Restart.class, () -> app.commandManager.execute(new Command[]{
                    new CommandReboot(21, new CommandReboot.Arguments())}));
            // the device restarts the app with its data; the backend sends the unconfirmed command again
            MainApplication.getInstance().onCreate();
            new SyncCommand(-1).commandManager.execute(new Command[]{new CommandReboot(21, new CommandReboot.Arguments())});
            // The repeated id 21 caused no second restart.
            assertEquals(1, Device.restarts);
        } finally {
            Device.releaseExit();
        }
    }

    @Test
    public void setBackendUrlStoresTheEntrypointAndRestarts() {
        CommandSetEntrypoint.Arguments arguments = new CommandSetEntrypoint.Arguments();
        arguments.url = "http://backend2.example";
        Device.trapExit();
        try {
            assertThrows(Device.Restart.class, () -> app.commandManager.execute(new Command[]{
                    new CommandSetEntrypoint(31, arguments)}));
            // The new entrypoint is stored before the restart.
            assertEquals("http://backend2.example", Config.INSTANCE.getEntrypoint());
            // the same entrypoint again changes nothing, so no restart
            app.commandManager.execute(new Command[]{new CommandSetEntrypoint(32, arguments)});
            assertEquals(1, Device.restarts);
        } finally {
            Device.releaseExit();
        }
    }

    @Test
    public void updateDataDownloadsItsFilesAndPushesTheData() throws Exception {
        JsonObject data = JsonParser.parseString("{\"text\": \"news\", \"picture\": {\"$playback-data-resource\": \""
                + backend.url() + "/files/image.jpg\"}}").getAsJsonObject();
        // A copy-on-write list, because the listener may add from a command thread while the test
        // thread reads.
        List<Long> pushed = new CopyOnWriteArrayList<>();
        app.packageService.setOnPushDataListener(pushed::add);

        // Data id 7 is the one pushed to the listener and read back with getDataById.
        app.commandManager.execute(new Command[]{new CommandUpdateData(41, new CommandUpdateData.Arguments(7, 3, data))});

        assertTrue(Device.waitFor(10000, () -> pushed.contains(7L)));
        JsonObject stored = app.packageService.getDataById(7).getAsJsonObject();
        assertEquals("news", stored.get("text").getAsString());
        File picture = new File(stored.get("picture").getAsString().substring("file://".length()));
        assertEquals(md5(new File(CONTENT, "image.jpg")), md5(picture));
    }

    @Test
    public void uploadLogsSendsAZipOfTheLogFiles() throws Exception {
        // A log file is written into the internal storage's logs folder before the upload command
        // runs.
        File log = new File(MainApplication.getInstance().getInternalStorage(), "logs/2024-05-01.log");
        Files.write(log.toPath(), "INFO line of the day".getBytes(StandardCharsets.UTF_8));

        app.commandManager.execute(new Command[]{new CommandUploadLog(51, new CommandUploadLog.Arguments())});

        assertTrue(Device.waitFor(10000, () -> !backend.uploads("log").isEmpty()));
        // The first "log" upload is a zip whose first entry carries the log's name and its text.
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(backend.uploads("log").get(0).toPath()))) {
            ZipEntry entry = zip.getNextEntry();
            assertEquals("2024-05-01.log", entry.getName());
            assertEquals("INFO line of the day", new String(zip.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** The commands' threads, all named after SyncCommand's. */
    private static long commandThreads() {
        // Counts the live threads named after SyncCommand's class name plus "Thread".
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().equals(SyncCommand.class.getName() + "Thread")).count();
    }

    @Test
    public void finishedCommandsEndTheirThreads() {
        // The count before the commands, so threads that are already running do not break the
        // check.
        long before = commandThreads();
        // A no-op playlist listener lets the synchronize command apply its package.
        app.packageService.setPlaylistListener((playlists, externals) -> {});
        app.commandManager.execute(new Command[]{new CommandSynchronize(61, new CommandSynchronize.Arguments()),
                new CommandUpdateData(62, new CommandUpdateData.Arguments(7, 3, new JsonObject())),
                new CommandUploadLog(63, new CommandUploadLog.Arguments())});
        // Waits up to 30 s until the three commands' threads are gone again.
        assertTrue(Device.waitFor(30000, () -> commandThreads() <= before));
    }

    @Test
    public void aPackageSavedToAFullDiskIsNotReportedSaved() throws Exception {
        Path file = Paths.get(MainApplication.getInstance().getPlaylistFile());
        Files.deleteIfExists(file);
        // The playlist file becomes a symbolic link to /dev/full, where every write fails for lack
        // of space.
        Files.createSymbolicLink(file, Paths.get("/dev/full"));
        SyncResponse response = new SyncResponse();
        // a small package is written only when the writer closes, a large one while it is written
        assertFalse(app.dataPlaylistManager.saveSyncResponse(response));
        response.content_package = new SyncResponse.ContentPackage();
        // 4000 repetitions of "news " make 20000 characters, enough to fail while the data is
        // being written.
        response.content_package.data = new SyncResponse.ContentPackage.Data[]{
                new SyncResponse.ContentPackage.Data(1, 1, new JsonPrimitive("news ".repeat(4000)))};
        assertFalse(app.dataPlaylistManager.saveSyncResponse(response));
    }
}
