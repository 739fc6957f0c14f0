/*
 * Checks VastCache, taken from a VastClient, against a local backend serving sample content.
 * Downloaded ad files must appear on disk and be recorded as VastFileEntity rows keyed by their
 * md5 argument. An old row whose file is gone must be deleted, and a lookup must match a recorded
 * file even when it comes from another URL. The first two tests poll with Device.waitFor, since
 * files and rows are checked only after downloadOrCache has returned.
 */
package com.elvivik.visioboxplayer.service;

import static org.junit.Assert.assertTrue;

import com.elvivik.visioboxplayer.Device;
import com.elvivik.visioboxplayer.MainApplication;
import com.elvivik.visioboxplayer.data.dao.VastFileEntity;
import com.elvivik.visioboxplayer.data.dao.VastFileEntityDao;
import com.elvivik.visioboxplayer.downloader.DownloadFile;
import com.elvivik.visioboxplayer.stub.BackendStub;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class VastCacheTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private BackendStub mBackend;

    @After
    public void tearDown() throws Exception {
        if (mBackend != null) mBackend.close();
    }

    /** The backend stand-in serving the sample content, and the storage the cache writes to. */
    private File startBackend() throws Exception {
        File content = folder.newFolder("content");
        BackendStub.writeSampleContent(content);
        BackendStub.Options options = new BackendStub.Options();
        options.port = 0;
        // Unlike the updater test, the update port is set to -1; these tests fetch only content
        // files.
        options.updatePort = -1;
        mBackend = new BackendStub(content, "1234", options).start();
        Device.chooseStorage(folder.newFolder("card"));
        return content;
    }

    @Test
    public void everyCachedAdFileIsRecordedForTheCleanup() throws Exception {
        File content = startBackend();
        VastCache cache = new VastClient(mBackend.url() + "/vast", null, null).vastCache;

        String dir = MainApplication.getInstance().getContentDir() + "vast/";
        List<DownloadFile> files = List.of(
                new DownloadFile(mBackend.url() + "/files/video.mp4", dir, "a1", ".mp4", new File(content, "video.mp4").length()),
                new DownloadFile(mBackend.url() + "/files/image.jpg", dir, "b2", ".jpg", new File(content, "image.jpg").length()));
        for (DownloadFile file : files) cache.downloadOrCache(file);

        // The image is also checked on disk, because exist() can answer from the cache's record
        // alone, as the last test shows.
        assertTrue(Device.waitFor(10000, () -> files.stream().allMatch(cache::exist) && new File(dir, "b2.jpg").isFile()));
        // The rows get their own wait; the set of md5 values must be exactly a1 and b2, with none
        // extra or missing.
        assertTrue(Device.waitFor(2000, () -> {
            List<VastFileEntity> rows = MainApplication.getInstance().getDaoSession().getVastFileEntityDao().loadAll();
            return rows.stream().map(VastFileEntity::getMd5).collect(Collectors.toSet()).equals(Set.of("a1", "b2"));
        }));
    }

    @Test
    public void weekOldRowsWhoseFilesAreGoneAreDropped() throws Exception {
        File content = startBackend();
        VastFileEntityDao dao = MainApplication.getInstance().getDaoSession().getVastFileEntityDao();
        // A c3 row is inserted before the cache is built and no c3 file is ever written, so the
        // row has no file behind it.
        dao.insert(new VastFileEntity(null, "c3", ".mp4", 1L));
        VastCache cache = new VastClient(mBackend.url() + "/vast", null, null).vastCache;

        DownloadFile file = new DownloadFile(mBackend.url() + "/files/image.jpg",
                MainApplication.getInstance().getContentDir() + "vast/", "b2", ".jpg", new File(content, "image.jpg").length());
        cache.downloadOrCache(file);

        // Both conditions are polled together: within 10 s the image must be cached and no c3 row
        // may remain.
        assertTrue(Device.waitFor(10000, () -> cache.exist(file)
                && dao.queryBuilder().where(VastFileEntityDao.Properties.Md5.eq("c3")).count() == 0));
    }

    @Test
    public void theSameFileFromAnotherUrlIsFoundCached() {
        // No backend is started here: the test only records a completion and queries the cache,
        // with no download.
        VastCache cache = new VastClient("http://127.0.0.1:9/vast", null, null).vastCache;
        cache.onDownloadFileComplete(new DownloadFile("http://a.example/v.mp4", "/vast/", "a1", ".mp4", 10));
        // The lookup differs from the recorded file only in its URL; dir, md5, extension and size
        // are the same, so a different URL alone does not prevent a hit.
        assertTrue(cache.exist(new DownloadFile("http://b.example/v.mp4", "/vast/", "a1", ".mp4", 10)));
    }
}
