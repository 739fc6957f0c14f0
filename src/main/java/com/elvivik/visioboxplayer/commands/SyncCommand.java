/*
 * Runs one content-package sync: it reads a SyncResponse from dataSource, walks its triggers,
 * playback items and fillers to give each content item a local path and queue its download, and
 * rewrites each VAST playback item into stub filler items. Data-entry resources are queued through
 * UpdateDataCommand's traversal. After the download manager reports success, file entities are
 * stored, the package service and journal are updated, and the repeating schedule and the handler
 * looper are stopped. start reruns the attempt 15 seconds after each run until it returns true or
 * cancel is called. Zip downloads are extracted as soon as each one finishes.
 */
package com.elvivik.visioboxplayer.commands;

import static android.util.Log.DEBUG;
import static android.util.Log.ERROR;
import static android.util.Log.INFO;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import androidx.annotation.NonNull;
import androidx.collection.LongSparseArray;

import com.elvivik.visioboxplayer.BuildConfig;
import com.elvivik.visioboxplayer.Config;
import com.elvivik.visioboxplayer.Journal;
import com.elvivik.visioboxplayer.MainApplication;
import com.elvivik.visioboxplayer.components.log.Log;
import com.elvivik.visioboxplayer.data.dao.DaoSession;
import com.elvivik.visioboxplayer.data.dao.FileEntity;
import com.elvivik.visioboxplayer.data.dao.FileEntityDao;
import com.elvivik.visioboxplayer.data.dao.SynchronizeEntity;
import com.elvivik.visioboxplayer.data.requests.ReceiverRequest;
import com.elvivik.visioboxplayer.data.responses.SyncResponse;
import com.elvivik.visioboxplayer.data.types.commands.CommandUpdateData;
import com.elvivik.visioboxplayer.data.types.content.ContentItem;
import com.elvivik.visioboxplayer.data.types.content.PlaybackItem;
import com.elvivik.visioboxplayer.data.types.triggers.BaseTrigger;
import com.elvivik.visioboxplayer.downloader.DownloadFile;
import com.elvivik.visioboxplayer.downloader.DownloadManager;
import com.elvivik.visioboxplayer.downloader.DownloadMd5File;
import com.elvivik.visioboxplayer.extension.Md5File;
import com.elvivik.visioboxplayer.extractor.ArchExtractionRunnable;
import com.elvivik.visioboxplayer.service.DataPlaylistManager;
import com.elvivik.visioboxplayer.service.DefaultPackageService;
import com.elvivik.visioboxplayer.service.ReceiverRequestBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

public class SyncCommand extends BaseCommand {
    /**
     * Filled in the static block at the end of the class; a content type not listed there yields a
     * null extension.
     */
    private static final Map<String, String> CONTENT_TYPE_TO_EXT = new HashMap<>();
    private static final String EXT_AUDIO = ".mp3";
    private static final String EXT_IMAGE = ".jpg";
    private static final String EXT_VIDEO = ".mp4";
    private static final String EXT_ZIP = ".zip";
    /**
     * Single-thread scheduler that repeats the sync attempt until it succeeds or is cancelled.
     */
    private final ScheduledExecutorService schedeleExecutor;
    /**
     * Extraction results are posted through this handler to the dedicated thread started above.
     */
    private final Handler mHandler;
    private final MainApplication mApp;
    private final DownloadManager mDownloadManager;
    private final DaoSession mDaoSession;

    @Inject
    DataPlaylistManager dataPlaylistManager;

    @Inject
    ReceiverRequestBuilder requestBuilder;

    @Inject
    protected Journal journal;
    @Inject
    protected DefaultPackageService packageService;


    public SyncCommand(int commandId) {
        super(commandId);

        // Extraction results are posted to this looper, which is quit when the command ends or
        // is cancelled.
        HandlerThread thread = new HandlerThread(SyncCommand.class.getName() + "Thread", Process.THREAD_PRIORITY_FOREGROUND);
        thread.start();

        schedeleExecutor = Executors.newScheduledThreadPool(1);
        mHandler = new Handler(thread.getLooper());
        mApp = MainApplication.getInstance();
        mApp.getAppComponent().inject(this);

        mDaoSession = mApp.getDaoSession();

        final DownloadManager.Callback callback = new DownloadManager.Callback() {
            @Override
            public void onDownloadFailure(@NonNull Throwable tr) {
                Log.println(ERROR, DownloadManager.class, "Download content exception %s", tr.getMessage());
            }

            @Override
            public void onDownloadProgress(int overallProgress, long downloadedBytes, long totalBytes) {
                // Fraction of bytes done, e.g. 25 of 100 bytes gives 0.25, which the journal
                // records as 25 percent.
                float progress = (float)downloadedBytes / (float)totalBytes;

                // Logs only when the overall percentage is a multiple of 10, e.g. 30 but not 31.
                if (overallProgress % 10 == 0) {
                    Log.println(DEBUG, SyncCommand.class,
                            "Downloading playlist contents progress: %d%% (%d/%d)",
                            overallProgress, downloadedBytes, totalBytes);
                }

                updateSyncJournal(progress);
            }

            @Override
            public void onDownloadComplete() {

            }

            @Override
            public void onDownloadFileComplete(DownloadFile file) {
                // Only archives, which here means HTML content, are extracted, and this happens as
                // each file completes rather than after the whole batch.
                if (file.ext.compareTo(SyncCommand.EXT_ZIP) == 0) {
                    extractArchive(file);
                }
            }
        };

        mDownloadManager = new DownloadManager();
        mDownloadManager.registerCallback(callback);
    }

    /**
     * Builds the download for one content item, sets the item's relative path and local URL, and
     * records file_id to path for the DAO. It then nulls the item's file, so a second call on the
     * same item returns at the first check.
     */
    private void addFile(final ContentItem contentItem, final LongSparseArray<String> fileEntityArray) {
        if (contentItem.file == null) {
            return;
        }

        final DownloadMd5File downloadFile = new DownloadMd5File(contentItem.file.url,
                getDirectory(contentItem),
                contentItem.file.md5,
                getExtension(contentItem),
                contentItem.file.size,
                contentItem.file.md5);
        String local;
        if (contentItem.content_item_data instanceof ContentItem.HtmlContentItemData) {
            ContentItem.HtmlContentItemData item = (ContentItem.HtmlContentItemData) contentItem.content_item_data;
            item.url = null;

            contentItem.path = downloadFile.name + "/index.html";
            local ="file://" + downloadFile.folder + contentItem.path;
        } else {
            contentItem.path = downloadFile.nameWithExtension;
            local = downloadFile.fullPath;
        }

        contentItem.local = local;
        fileEntityArray.put(contentItem.file_id, contentItem.path);
        contentItem.file = null;

        // An existing archive whose md5 differs from the expected one is deleted. With no archive
        // present but the extraction folder already there, the download is skipped.
        if (downloadFile.ext.equals(EXT_ZIP) ) {
            String outputPath  = downloadFile.folder + downloadFile.name;
            Md5File zipFile = new Md5File(downloadFile.fullPath);
            if (zipFile.exists()) {
                if (!zipFile.md5.equals(downloadFile.md5)) {
                    zipFile.delete();
                }
            } else {
                File outputDir = new File(outputPath);
                // Archive already extracted, nothing to download
                if (outputDir.exists() && outputDir.isDirectory()) {
                    return;
                }
            }
            System.out.println("Add zip file to download");
        }

        mDownloadManager.setFile(downloadFile);
    }

    /**
     * Queues the resources referenced by each data entry, reusing the traversal of
     * UpdateDataCommand; the command built here is never started, and is cancelled after use so
     * its thread ends.
     */
    private void addFiles(SyncResponse.ContentPackage.Data[] dataItems) {
        if (dataItems == null) {
            return;
        }

        for (SyncResponse.ContentPackage.Data item : dataItems) {
            UpdateDataCommand updateDataCommand = new UpdateDataCommand(-1,
                    new CommandUpdateData.Arguments(item.id, item.version, item.data));
            mDownloadManager.setFiles(updateDataCommand.collectDownloadFiles());
            updateDataCommand.cancel();
        }
    }

    /**
     * Returns false on the first playback item whose duration check fails; items handled before
     * that keep their rewritten paths. Each trigger's playback_items is replaced by a rebuilt list
     * in which a VAST item becomes one stub filler item per filler, so [A, VAST(f1, f2), B]
     * becomes [A, f1, f2, B].
     */
    private boolean addFiles(final SyncResponse response, final LongSparseArray<String> fileEntityArray) {
        for (BaseTrigger trigger : response.content_package.triggers) {
            List<PlaybackItem> playbackItems = new ArrayList<>();

            for (PlaybackItem playbackItem : trigger.audio_playback_items) {
                for (ContentItem contentItem : playbackItem.content_items) {
                    // The check looks at the playback item's first content item, not at the
                    // current contentItem, so it is repeated once per content item.
                    if (failDuration(playbackItem)) {
                        return false;
                    }
                    addFile(contentItem, fileEntityArray);
                }
            }

            for (PlaybackItem playbackItem : trigger.playback_items) {
                if (failDuration(playbackItem)) {
                    return false;
                }
                playbackItems.add(playbackItem);
                for (ContentItem contentItem : playbackItem.content_items) {
                    if (contentItem.content_item_data instanceof ContentItem.VastContentItemData) {
                        ContentItem.VastContentItemData vastContentItemData = (ContentItem.VastContentItemData) contentItem.content_item_data;
                        // Drops the VAST playback item just added above; its fillers take its
                        // place and reuse its id.
                        playbackItems.remove(playbackItems.size() - 1);
                        contentItem.file = null;
                        for (ContentItem filler : vastContentItemData.fillers) {
                            PlaybackItem fillerPlaybackItem = new PlaybackItem();
                            fillerPlaybackItem.content_items = new ContentItem[]{filler};
                            fillerPlaybackItem.id = playbackItem.id;
                            fillerPlaybackItem.filler = new PlaybackItem.Filler();
                            fillerPlaybackItem.filler.stub = true;
                            if (failDuration(fillerPlaybackItem)) {
                                return false;
                            }
                            playbackItems.add(fillerPlaybackItem);
                            addFile(filler, fileEntityArray);
                        }
                    } else {
                        addFile(contentItem, fileEntityArray);
                    }

                }
            }

            trigger.playback_items = playbackItems.toArray(new PlaybackItem[0]);
        }

        // The package-level fillers list is optional, but the triggers array is iterated without a
        // null check.
        if (response.content_package.fillers != null) {
            for (PlaybackItem playbackItem : response.content_package.fillers) {
                if (failDuration(playbackItem)) return false;

                for (ContentItem contentItem : playbackItem.content_items) {
                    addFile(contentItem, fileEntityArray);
                }
            }
        }

        return true;
    }

    /**
     * Runs the extraction synchronously on the download callback's thread into folder + "/" +
     * name, while the runnable's own callbacks are posted to mHandler.
     */
    private void extractArchive(DownloadFile file) {
        System.out.println("EXTRACT: " + file.fullPath);
        ArchExtractionRunnable archExtractionRunnable = new ArchExtractionRunnable(mHandler::post,
                mArchExtractionRunnableCallback, file.folder + "/" + file.name, file.fullPath, true);
        archExtractionRunnable.run();
    }

    /**
     * Returns true when the first content item has no data or a duration below 1. Otherwise it
     * copies that duration onto the playback item as a side effect. An empty content_items array
     * throws, and the scheduled runnable catches and logs this.
     */
    private boolean failDuration(PlaybackItem playbackItem) {
        ContentItem contentItem = playbackItem.content_items[0];
        if (contentItem.content_item_data == null || contentItem.content_item_data.duration < 1) {
            return true;
        }
        playbackItem.duration = contentItem.content_item_data.duration;
        return false;
    }


    @NonNull
    private String getDirectory(@NonNull ContentItem contentItem) {
        return mApp.getContentDir() + DataPlaylistManager.Companion.getCONTENT_TYPE_TO_DIR().get(contentItem.type);
    }

    private static String getExtension(ContentItem contentItem) {
        return SyncCommand.CONTENT_TYPE_TO_EXT.get(contentItem.type);
    }

    /**
     * Returns true only when the whole sync finished; any false result leaves the schedule running
     * for another try. Parse or download failures wait 5 seconds before returning, while a failed
     * save returns at once.
     */
    private boolean startRunnable() throws InterruptedException {


        SyncResponse response = dataSource.data();
        if (response == null) {
            Log.println(INFO, SyncCommand.class, "Package data fail response");
            return false;
        }
        // Set before the first journal update so progress entries carry this package id.
        mPackageId = response.id;

        updateSyncJournal(0f);
        // Emptied so that files queued by an earlier failed attempt are not added twice.
        mDownloadManager.clear();

        final LongSparseArray<String> fileEntityArray = new LongSparseArray<>();
        String message = "Sync command";
        if (!addFiles(response, fileEntityArray)) {
            message += " parse failed!";
        }
        else {
            addFiles(response.content_package.data);
            if (mDownloadManager.start()) {
                updateDaoFile(fileEntityArray);

                Log.println(INFO, SyncCommand.class, "Download files complete!");
                // The data entries are handed to the package service and then removed from the
                // response, so they are not saved with it below.
                packageService.updateBase(response.content_package.data);
                response.content_package.data = null;
                Log.println(INFO, SyncCommand.class, "Current packageId: %d, sync packageId: %d", packageService.packageId, mPackageId);
                // The response is saved and made current only when its id differs from the active
                // package; resyncing the same package skips both.
                if (packageService.packageId != mPackageId) {
                    response._version = BuildConfig.VERSION_PACKAGE_DATA;
                    if (!dataPlaylistManager.saveSyncResponse(response)) {
                        return false;
                    }
                    packageService.setPackage(response);
                }

                int lastSyncId = mConfig.getLastSyncId();
                // Clears the recorded sync id when it names this command, or for command id -1
                // when no positive id is recorded, e.g. lastSyncId 7 with commandId 7, or
                // lastSyncId 0 with commandId -1.
                if (lastSyncId == commandId || (commandId == -1 && lastSyncId < 1)) {
                    mConfig.setLastSyncId(-1);
                }

                journal.setSyncInfo(null, 100);
                journal.add(new SynchronizeEntity(mPackageId));

                return true;
            }
            message += " download files failed!";
        }
        Log.println(INFO, SyncCommand.class, message);
        Thread.sleep(5000);
        return false;
    }

    /**
     * Writes one FileEntity per file id with its path and the app's last unix time; for a repeated
     * id the later put has already replaced the path. Each failed insert is ignored, so the
     * remaining rows are still written.
     */
    private void updateDaoFile(LongSparseArray<String> fileEntityArray) {
        FileEntityDao fileEntityDao = mDaoSession.getFileEntityDao();
        int len = fileEntityArray.size();
        long unix = mApp.getLastUnix();
        for (int i = 0; i < len; i++) {
            long id = fileEntityArray.keyAt(i);
            String path = fileEntityArray.valueAt(i);


            try {
                fileEntityDao.insertOrReplace(new FileEntity(id, path, unix));
            } catch (Exception e) {}
        }
    }

    /**
     * Converts the fraction to a truncated percentage, e.g. 0.257 becomes 25.
     */
    private void updateSyncJournal(float progress) {
        journal.setSyncInfo(new ReceiverRequest.Synchronization(mPackageId, progress), (int) (progress * 100));
    }

    /**
     * On success it stops the scheduler and the looper and drops the "synchronize" priority
     * command. A false result or a caught exception leaves the schedule running, so the attempt
     * repeats 15 seconds later.
     */
    private Runnable mTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (startRunnable()) {
                    schedeleExecutor.shutdown();
                    mHandler.getLooper().quitSafely();
                    commandManager.removePriorityCommand("synchronize");
                    Log.println(INFO, SyncCommand.class, "End sync command id: %d", commandId);
                }
            } catch (Exception e) {
                Log.println(INFO, SyncCommand.class, "Sync command %d - is failed: %s",commandId,  e);
            }
        }
    };

    private Config mConfig = Config.INSTANCE;

    /**
     * Stays -1 until a response is read, so earlier journal entries carry -1.
     */
    private int mPackageId = -1;


    /**
     * Both callbacks are empty, so extraction results and errors are not acted on.
     */
    private ArchExtractionRunnable.Callback mArchExtractionRunnableCallback = new ArchExtractionRunnable.Callback() {
        @Override
        public void onExtractionThrowable(@NonNull Throwable tr) {

        }

        @Override
        public void onExtractionComplete(@NonNull String outputPath) {
        }
    };


    @Override
    public void cancel() {
        try {
            schedeleExecutor.shutdown();
            mHandler.getLooper().quitSafely();
            Log.println(DEBUG, SyncCommand.class, "Cancel");
        } catch (Exception e) {}
    }

    @Override
    public void start() {
        Log.println(INFO, SyncCommand.class, "Start sync command id: %d", commandId);
        // The first attempt starts immediately; each later one starts 15 seconds after the
        // previous run ends.
        schedeleExecutor.scheduleWithFixedDelay(mTimeoutRunnable, 0, 15, TimeUnit.SECONDS);
    }

    static {
        // HTML content is downloaded as a zip archive and later extracted.
        SyncCommand.CONTENT_TYPE_TO_EXT.put("audio", SyncCommand.EXT_AUDIO);
        SyncCommand.CONTENT_TYPE_TO_EXT.put("html", SyncCommand.EXT_ZIP);
        SyncCommand.CONTENT_TYPE_TO_EXT.put("image", SyncCommand.EXT_IMAGE);
        SyncCommand.CONTENT_TYPE_TO_EXT.put("video", SyncCommand.EXT_VIDEO);
    }


}
