/*
 * Zips the regular files found directly in the internal-storage logs folder into a byte array in
 * memory and uploads it through the backend. The whole job runs once, as a single runnable posted
 * to a dedicated handler thread. That runnable drops the "upload-logs" priority command and quits
 * the thread's looper whether or not the upload succeeded.
 */
package com.elvivik.visioboxplayer.commands;

import static android.util.Log.INFO;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.elvivik.visioboxplayer.MainApplication;
import com.elvivik.visioboxplayer.api.Backend;
import com.elvivik.visioboxplayer.components.log.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.inject.Inject;

public class UploadLogCommand extends BaseCommand {
    @Inject
    Backend backend;

    /**
     * Handler on the command's own thread, created in init.
     */
    private Handler mHandler;
    private MainApplication mApp;

    /**
     * The priority command is removed even when the upload fails, so there is no retry; the
     * command's thread then ends.
     */
    private Runnable mCommandRunnable = () -> {
        try {
            logUpload();
        } catch (Exception e) {
            Log.println(INFO, UploadLogCommand.class, "Fail upload-logs command, id %d " +
                    ", exception - %s", commandId ,  e);
        }
        commandManager.removePriorityCommand("upload-logs");
        mHandler.getLooper().quitSafely();
        Log.println(INFO, UploadLogCommand.class, "End upload-logs command, id: %s", commandId);
    };


    public UploadLogCommand(int commandId) {
        super(commandId);
        init();
    }

    private void init() {
        mApp = MainApplication.getInstance();
        mApp.getAppComponent().inject(this);

        HandlerThread thread = new HandlerThread(SyncCommand.class.getName() + "Thread", Process.THREAD_PRIORITY_FOREGROUND);
        thread.start();
        mHandler = new Handler(thread.getLooper());
    }

    private void logUpload() throws IOException{
        byte[] bytes = zipBytes(mApp.getInternalStorage() + "/logs/");
        backend.uploadLog(bytes);
    }

    /**
     * The archive is built entirely in memory; closing the stream writes the zip directory, so the
     * bytes are read only after close.
     */
    private byte[] zipBytes(String folderPath) throws IOException{
        File folder = new File(folderPath);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ZipOutputStream zos = new ZipOutputStream(baos);
        addDirectory(zos, folder);
        zos.closeEntry();

        zos.close();
        return baos.toByteArray();
    }

    private void addDirectory(ZipOutputStream zos, File folder) throws IOException{
        // listFiles returns null when the path is not a readable directory, and the
        // NullPointerException that follows is caught by the command runnable. Subdirectories are
        // skipped, and each entry is named by the bare file name, so the archive is flat.
        for (File f : folder.listFiles()) {

            if (f.isFile()) {

                try (FileInputStream fis = new FileInputStream(f)) {
                    ZipEntry zipEntry = new ZipEntry(f.getName());
                    zos.putNextEntry(zipEntry);

                    byte[] bytes = new byte[4048];
                    int length;
                    // Copies in chunks until read returns -1 at end of file.
                    while ((length = fis.read(bytes)) > 0) {
                        zos.write(bytes, 0, length);
                    }
                    zos.closeEntry();
                }
            }
        }
    }


    @Override
    public void start() {
        Log.println(INFO, UploadLogCommand.class, "Start upload-logs command, id: %s", commandId);
        // Runs the upload on the command thread rather than on the caller's thread.
        mHandler.post(mCommandRunnable);
    }
}
