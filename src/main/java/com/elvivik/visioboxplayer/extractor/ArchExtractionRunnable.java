package com.elvivik.visioboxplayer.extractor;

import androidx.annotation.NonNull;

import com.elvivik.visioboxplayer.utils.ArchivesUtils;
import com.elvivik.visioboxplayer.utils.FilesUtils;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executor;

/**
 * Unzips into a sibling "_tmp" directory, then renames it onto the destination; callbacks always
 * run on the given executor, exactly one per run.
 */
public class ArchExtractionRunnable implements Runnable {

    private final Executor mCallbackExecutor;
    private final Callback mCallback;
    private final String mDestDir;
    private final String mZip;
    private final boolean mDeleteSource;

    public ArchExtractionRunnable(@NonNull Executor callbackExecutor, @NonNull Callback callback, String destDir, String zip, boolean deleteSource) {
        mCallbackExecutor = callbackExecutor;
        mCallback = callback;
        mDestDir = destDir;
        mZip = zip;
        mDeleteSource = deleteSource;
    }

    private void postComplete() {
        mCallbackExecutor.execute(() -> mCallback.onExtractionComplete(mDestDir));
    }

    private void postThrowable(@NonNull Throwable throwable) {
        mCallbackExecutor.execute(() -> mCallback.onExtractionThrowable(throwable));
    }

    @Override
    public void run() {
        // For destDir "/data/pkg" the archive is first unpacked into "/data/pkg_tmp".
        String tmpDestDir = mDestDir + "_tmp";
        // The destination is created before the rename, so renameTo may return false on platforms
        // that refuse to replace an existing directory, or when it already holds files.
        FilesUtils.mkdirsIfNotExists(mDestDir);
        if (ArchivesUtils.unZip(tmpDestDir, mZip)) {
            try {
                // renameTo reports failure by returning false, not by throwing, so a failed rename
                // is thrown here to reach postThrowable and keep the source.
                if (!new File(tmpDestDir).renameTo(new File(mDestDir))) {
                    throw new IOException("Could not rename " + tmpDestDir);
                }
                if(mDeleteSource) {
                    // The source archive is removed only after a successful unzip and rename, and
                    // its delete result is ignored.
                    new File(mZip).delete();
                }
            } catch (Exception ignore) {
                postThrowable(new RuntimeException("Could not extract archive!"));
                return;
            }
            postComplete();
        } else {
            postThrowable(new RuntimeException("Could not extract archive!"));
        }
    }

    public interface Callback {
        void onExtractionComplete(@NonNull String destPath);

        void onExtractionThrowable(@NonNull Throwable throwable);
    }
}
