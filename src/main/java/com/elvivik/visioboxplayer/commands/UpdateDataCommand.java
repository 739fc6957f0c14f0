package com.elvivik.visioboxplayer.commands;

import static android.util.Log.INFO;

import android.os.HandlerThread;
import android.os.Process;

import androidx.annotation.NonNull;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.elvivik.visioboxplayer.MainApplication;
import com.elvivik.visioboxplayer.components.log.Log;
import com.elvivik.visioboxplayer.data.types.commands.CommandUpdateData;
import com.elvivik.visioboxplayer.downloader.DownloadFile;
import com.elvivik.visioboxplayer.downloader.DownloadManager;
import com.elvivik.visioboxplayer.service.DefaultPackageService;
import com.elvivik.visioboxplayer.utils.FilesUtils;
import com.elvivik.visioboxplayer.utils.Utils;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

public class UpdateDataCommand extends BaseCommand implements ICommand {
    /**
     * Marker key whose string value is the URL of a resource to download.
     */
    private static final String PLAYBACK_DATA_RESOURCE = "$playback-data-resource";
    private final ScheduledExecutorService schedeleExecutor;
    private final HandlerThread mThread;
    private final DownloadManager mDownloadManager;
    private final MainApplication mApp;
    /**
     * Its data tree is rewritten in place by the traversal, so the collecting step must run before
     * the data is pushed.
     */
    private final CommandUpdateData.Arguments mKwargs;

    @Inject
    DefaultPackageService packageService;


    public UpdateDataCommand(int commandId, @NonNull CommandUpdateData.Arguments kwargs) {
        super(commandId);
        mKwargs = kwargs;
        mDownloadManager = new DownloadManager();
        mApp = MainApplication.getInstance();
        mApp.getAppComponent().inject(this);

        // The thread is started but nothing is posted to it; it is quit when the command ends.
        mThread = new HandlerThread(SyncCommand.class.getName() + "Thread", Process.THREAD_PRIORITY_FOREGROUND);
        mThread.start();

        schedeleExecutor = Executors.newScheduledThreadPool(1);
    }


    private void dfs(JsonElement t, Set<DownloadFile> files) {
        if (t == null) {
            return;
        } else if (t.isJsonObject()) {
            JsonObject json = t.getAsJsonObject();
            for (Map.Entry<String, JsonElement> item : json.entrySet()) {
                JsonElement e = item.getValue();
                if (e != null) {
                    if (e.isJsonObject()) {
                        JsonElement jFile = e.getAsJsonObject().get(PLAYBACK_DATA_RESOURCE);
                        if (jFile != null && jFile.isJsonPrimitive()) {
                            JsonPrimitive primitive = jFile.getAsJsonPrimitive();
                            if (primitive.isString()) {
                                DownloadFile downloadFile = getFile(primitive.getAsString());
                                if (downloadFile != null) {
                                    files.add(downloadFile);
                                    json.addProperty(item.getKey(),"file://" + downloadFile.fullPath);
                                }
                            }
                            continue;
                        }
                    }
                    dfs(e, files);
                }
            }


        } else if (t.isJsonArray()) {
            // Index of the current element for array.set; it is incremented at the top of the
            // loop, so the first element is 0.
            int i = -1;
            JsonArray array = t.getAsJsonArray();
            for (JsonElement e : array) {
                ++i;

                // Only object elements are examined, so arrays nested directly inside arrays are
                // not visited.
                if (e.isJsonObject()) {
                    JsonObject json = e.getAsJsonObject();

                    JsonElement jFile = json.get(PLAYBACK_DATA_RESOURCE);
                    if (jFile != null && jFile.isJsonPrimitive()) {
                        JsonPrimitive primitive = jFile.getAsJsonPrimitive();
                        if (primitive.isString()) {
                            DownloadFile downloadFile = getFile(primitive.getAsString());
                            if (downloadFile != null) {
                                files.add(downloadFile);
                                array.set(i, new JsonPrimitive("file://" + downloadFile.fullPath));
                            }
                        }
                        continue;
                    }
                    dfs(e, files);
                }
            }
        }
    }

    /**
     * The file is named by the URL's md5 under the content directory's source folder, with size -1
     * and the extension taken from the URL. Any exception yields null, and the caller then leaves
     * that resource unchanged in the JSON.
     */
    private DownloadFile getFile(String url) {
        try {
            String md5 = Utils.md5(url);
            DownloadFile file = new DownloadFile(url,
                    mApp.getContentDir() + "source/",
                    md5,
                    FilesUtils.getFileExtension(url),
                    -1);

            return file;
        } catch (Exception e) {}
        return null;
    }


    // **** Command logic ****
    private void startRunnable() {
        // Collecting first rewrites the data to local paths, so the data pushed below refers to
        // the downloaded files; the download result is not checked.
        final HashSet<DownloadFile> downloadFiles = collectDownloadFiles();
        mDownloadManager.setFiles(downloadFiles);
        mDownloadManager.start();
        packageService.pushData(mKwargs);
    }

    /**
     * Package-private so SyncCommand can reuse it; every call rewrites mKwargs.data again.
     */
    HashSet<DownloadFile> collectDownloadFiles() {
        final HashSet<DownloadFile> downloadFiles = new HashSet<>();
        dfs(mKwargs.data, downloadFiles);
        return downloadFiles;
    }

    /**
     * Shuts its own executor down after the first run, so the command runs once. If startRunnable
     * throws, the executor suppresses later runs, and the cleanup lines here are skipped.
     */
    private Runnable mTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            UpdateDataCommand.this.startRunnable();
            schedeleExecutor.shutdown();
            mThread.quitSafely();
            commandManager.removePriorityCommand("update-data");
            Log.println(INFO, UpdateDataCommand.class, "End update-data command, id: %s", commandId);
        }
    };

    @Override
    public void cancel() {
        try {schedeleExecutor.shutdown(); mThread.quitSafely();} catch (Exception ignored) {}
    }

    @Override
    public void start() {
        Log.println(INFO, UpdateDataCommand.class, "Start update-data command, id: %s", commandId);
        schedeleExecutor.scheduleWithFixedDelay(mTimeoutRunnable, 0, 5, TimeUnit.SECONDS);
    }
}
