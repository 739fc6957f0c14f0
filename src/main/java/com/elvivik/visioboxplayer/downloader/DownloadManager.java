/*
 * Downloads files over HTTP into temp files and renames each one to its final path once it is
 * complete, resuming a partial temp file with a Range header. Two modes share the HTTP client, the
 * byte counters and the Callback. In batch mode, setFiles and setFile collect files and start
 * downloads them in order on the caller's thread. In queue mode, downloadQueue feeds a single
 * background loop that retries downloadNow every 5 seconds. Files that carry a checksum get
 * several attempts and restart from zero after a failed verification, and the collected sets and
 * totals persist until clear or reset is called.
 */
package com.elvivik.visioboxplayer.downloader;

import static android.util.Log.DEBUG;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elvivik.visioboxplayer.components.log.Log;
import com.elvivik.visioboxplayer.extension.Md5File;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public class DownloadManager {
    public interface Callback {
        void onDownloadProgress(int percent, long bytesCurr, long bytesTotal);
        void onDownloadFileComplete(DownloadFile file);
        void onDownloadComplete();
        void onDownloadFailure(@NonNull Throwable t);
    }

    /**
     * Progress is published on every sixth read, because the counter runs from 0 to this value
     * inclusive.
     */
    private static final int PROGRESS_PUBLISHING_FREQUENCY = 5;

    /**
     * Number of attempts both for the HEAD length probe and for each checksummed download.
     */
    private static final int ATTEMP_COUNT    = 5;
    private static final String RANGE_HEADER = "Range";
    private static final String HEAD_METHOD  = "HEAD";
    /**
     * Upper bound on the bytes taken per read: 4096.
     */
    private static final int BUFFER_SIZE = 1024*4;

    /**
     * Used as a concurrent set for queue mode; the Boolean value is never read.
     */
    private final ConcurrentHashMap<DownloadFile, Boolean> mDownloadQueue = new ConcurrentHashMap<>();
    /**
     * Guards mQueueStarted, so that at most one thread runs the queue loop at a time.
     */
    private final Object mLocker = new Object();
    private final OkHttpClient mHttpClient;
    /**
     * Batch-mode sets, filled by setFile and walked by start; they are not synchronized, unlike
     * the queue.
     */
    private final Set<DownloadFile> mDownloadFiles;
    private final Set<DownloadFile> mCompleteFiles;
    private Callback mCallback;
    /**
     * Byte totals across the batch, from which the percentage is computed.
     */
    private long mBytesTotal;
    private long mBytesCurr;
    private int  mPrevPercent;
    private boolean mQueueStarted;

    public DownloadManager() {
        mDownloadFiles = new HashSet<>();
        mCompleteFiles = new HashSet<>();

        // Each timeout is set to 30 seconds.
        mHttpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Returns df.length when the temp file is complete and its checksum matches. If the temp file
     * is oversized or mismatched, it is deleted and 0 is returned; if deletion fails, a value
     * above df.length is returned. A shorter temp file returns its size, so the download resumes
     * after its bytes; no temp file returns 0.
     */
    private long checkMd5FileTmp(DownloadMd5File df) {
        Md5File md5File = new Md5File(df.tempPath);
        long result = 0;

        if (md5File.isMd5) {
            long curr = md5File.length();

            if (df.length == curr) {
                if (md5File.md5.compareToIgnoreCase(df.md5) == 0) return curr;

                // complete but with a wrong checksum
                curr = df.length + 1;
            }

            // A checksum mismatch was turned into length + 1 above, so it takes this same delete
            // path as an oversized temp file.
            boolean hasError = df.length < curr;

            if (!hasError || !md5File.delete()) {
                result = curr;
            }
        }

        return result;
    }

    /**
     * Appends the response body to file and returns the new offset, which is start plus the bytes
     * counted, so callers can resume from it. A failed response, an empty body or an exception
     * also returns the offset reached so far.
     */
    private long download(Request req, File file, long start, long length) {
        long chunkRead = start;
        ResponseBody body = null;
        BufferedSink sink = null;

        try {
            Response res = mHttpClient.newCall(req).execute();

            if (!res.isSuccessful()) { res.close(); return chunkRead; }

            BufferedSource source = (( body = res.body() ) != null) ?
                    body.source() : null;

            if (source == null) return chunkRead;

            // The file is opened in append mode, so the bytes continue after the partial data that
            // the Range header skipped.
            sink = Okio.buffer(Okio.appendingSink(file));
            Buffer buffer = sink.buffer();

            byte state = 0;
            long bytesRead;

            while (true) {
                bytesRead = source.read(buffer, BUFFER_SIZE);

                if (bytesRead == -1 || chunkRead >= length) break;

                // Pushes the buffered bytes to disk on every read, so the temp file's size follows
                // chunkRead and a later run can resume from temp.length().
                sink.emit();

                chunkRead += bytesRead;
                mBytesCurr+= bytesRead;

                // The counter takes the values 0 to 5; the sixth read sees 5 and publishes, then
                // the modulo resets it to 0. Publishing is skipped when the chunk has just reached
                // length.
                if (state++ == PROGRESS_PUBLISHING_FREQUENCY && chunkRead != length) {
                    downloadingProgress();
                }

                state %= PROGRESS_PUBLISHING_FREQUENCY+1;
            }

            sink.flush();
            sink.close();
            source.close();
        }
        catch (Exception e) {
            // Reports the error, then waits before returning, so that the caller's next attempt is
            // delayed.
            downloadingThrowable(e);

            try { Thread.sleep(5 * 1000); } //wait 5 sec before try again
            catch (Exception ignored) { }
        }
        finally {
            if (sink != null) try { sink.close(); } catch (Exception ignored) { }
            if (body != null) body.close();
        }

        return chunkRead;
    }

    /**
     * Makes a single attempt that resumes from downloadedBytes, and succeeds only if the final
     * offset equals length and the temp file is renamed into place.
     */
    private boolean download(DownloadFile df) {
        Request.Builder req;
        File file = new File(df.tempPath);
        long start = df.downloadedBytes;
        long length = df.length;

        req = new Request.Builder()
                .url(df.url);

        req.header(RANGE_HEADER, "bytes=" + start + "-");

        return download(req.build(), file, start, df.length) == length
                && renameFile(file, df.fullPath);
    }

    /**
     * Makes up to ATTEMP_COUNT attempts, each resuming from the offset the previous one reached.
     * Once the temp file reaches full length, its checksum is recomputed; if the check or the
     * rename fails, the temp file is deleted, the progress it added is subtracted from mBytesCurr
     * and the next attempt starts at 0. If the delete fails, the method gives up at once.
     */
    private boolean download(DownloadMd5File df) {
        final Md5File file = new Md5File(df.tempPath);
        final Request.Builder req = new Request.Builder()
                .url(df.url);
        long start = df.downloadedBytes;
        long length = df.length;
        int tryCount = ATTEMP_COUNT;

        while (tryCount-- > 0) {
            // header() replaces the previous Range value, so each attempt asks for bytes from the
            // current offset.
            req.header(RANGE_HEADER, "bytes=" + start + "-");

            if (start < length) {
                start = download(req.build(), file, start, df.length);
            }

            if (start == length) {
                file.reChecksum();

                if (file.isMd5) {
                    Log.println(DEBUG, DownloadManager.class, "Compare md5: %s/%s", file.md5, df.name);
                    if (file.md5.compareToIgnoreCase(df.name) == 0
                            && renameFile(file, df.fullPath)) {
                        break;
                    }
                }
                else Log.println(DEBUG, DownloadManager.class, "File not created md5");

                if (file.delete()) {
                    mBytesCurr -= length;
                    start = 0;
                }
                else return false;
            }

            Log.println(DEBUG, DownloadManager.class, "File %s (%d/%d)", df.url, start, length);
        }

        // Leaving through break keeps tryCount at 0 or above; running out of attempts decrements
        // it one last time, to -1, so the result is false.
        return tryCount != -1;
    }

    private void downloadingComplete() {
        // Nothing is reported when no bytes were registered for the batch.
        if (mBytesTotal == 0) return;

        if (mCallback != null) {
            mCallback.onDownloadComplete();
        }
    }

    private void downloadingFileComplete(DownloadFile df) {
        if (mCallback != null) {
            mCallback.onDownloadFileComplete(df);
        }
    }

    private void downloadingProgress() {
        if (mBytesTotal == 0) return;

        // For example, 300 of 1200 bytes gives 25; the callback fires only when the integer
        // percentage changes.
        int percent = (int) ( (mBytesCurr / (double) mBytesTotal) * 100 );

        if (mPrevPercent != percent) {
            mPrevPercent  = percent;

            if (mCallback != null) {
                mCallback.onDownloadProgress(percent, mBytesCurr, mBytesTotal);
            }
        }
    }

    private void downloadingThrowable(@NonNull Throwable t) {
        if (mCallback != null) {
            mCallback.onDownloadFailure(t);
        }
    }

    /**
     * Returns true when the file is already finished, either because the final file exists or
     * because a full-length temp file was renamed. Returns false when the file was already queued
     * or has just been queued, with its resume offset taken from the temp file.
     */
    private boolean enqueueFile(DownloadFile df) {
        if (mDownloadQueue.containsKey(df)) return false;

        if (new File(df.fullPath).exists()) return true;

        long downloadedBytes = 0;

        File temp = new File(df.tempPath);

        if (temp.exists()) {
            downloadedBytes = temp.length();

            if (downloadedBytes == df.length && renameFile(temp, df.fullPath)) {
               return true;
            }
        }

        df.downloadedBytes = downloadedBytes;

        mDownloadQueue.put(df, true);

        return false;
    }

    /**
     * Probes the size with a HEAD request, up to 5 times and with no delay between attempts. A
     * failed status, or a missing Content-Length that makes parseLong throw, moves on to the next
     * attempt; -1 means that every attempt failed.
     */
    private long getLengthFile(String url) {
        int tr = ATTEMP_COUNT;
        while (tr-- > 0) {
            Response res = null;

            try {
                Request req = new Request.Builder()
                        .method(HEAD_METHOD, null)
                        .url(url)
                        .build();

                res = mHttpClient.newCall(req).execute();

                if (res.isSuccessful())
                    return Long.parseLong(res.headers().get("Content-Length"));
            }
            catch (Exception ignored) {
            }
            finally {
                if (res != null) {
                    try { res.body().close(); }
                    catch (Exception ignored) { }
                }
            }
        }
        return -1;
    }

    private boolean renameFile(File file, String fullPath) {
        boolean renamed;
        try {
            renamed = file.renameTo(new File(fullPath));
        } catch (Exception e) {
            Log.println(DEBUG, DownloadManager.class, "Rename exception: %s", e.getMessage());
            renamed = false;
        }

        return renamed;
    }

    /**
     * Returns a new DownloadFile with the probed length, or null when the length could not be
     * obtained.
     */
    @Nullable
    private DownloadFile setFile(String url, String folder, String ext, String name) {
        long length = getLengthFile(url);

        if (length != -1) {
            return new DownloadFile(url, folder, name, ext, length);
        }

        return null;
    }

    /**
     * Resets the batch state only; the background queue and mPrevPercent are left unchanged.
     */
    public void clear() {
        mBytesTotal = 0;
        mBytesCurr = 0;
        mDownloadFiles.clear();
        mCompleteFiles.clear();
    }

    /**
     * Synchronous download of a single file. A temp file whose size differs from length is
     * deleted, so the download restarts from 0 instead of resuming. A full-length temp file is
     * kept, so the request starts at length and the rename can happen without any new bytes.
     */
    public boolean downloadNow(DownloadFile df) {
        if (new File(df.fullPath).exists()) return true;

        File temp = new File(df.tempPath);
        long downloadedBytes = temp.length();

        if (temp.exists() && downloadedBytes != df.length) {
            if (temp.delete()) downloadedBytes = 0;
            else return false;
        }

        df.downloadedBytes = downloadedBytes;

        return download(df);
    }

    /**
     * Each call starts a thread that queues the file and reports it at once if it is already
     * finished. Only the first thread to set mQueueStarted goes on to run the loop; later threads
     * stop after queueing, and the running loop picks up their files.
     */
    public void downloadQueue(DownloadFile df) {
        new Thread(() -> {
            if (enqueueFile(df)) {
                downloadingFileComplete(df);
            }

            synchronized (mLocker) {
                if (mQueueStarted) {
                    return;
                }
                mQueueStarted = true;
            }

            System.out.println("START ENQUEUE DOWNLOAD");

            // Retries every 5 s until every queued file has succeeded. Removing keys while
            // iterating a ConcurrentHashMap key set does not throw. The queue is found empty and
            // the flag cleared under the lock, so a file queued meanwhile is drained here.
            while (true) {
                synchronized (mLocker) {
                    if (mDownloadQueue.size() == 0) {
                        mQueueStarted = false;
                        break;
                    }
                }
                for (DownloadFile cdf : mDownloadQueue.keySet()) {
                    if (downloadNow(cdf)) {
                        mDownloadQueue.remove(cdf);
                        downloadingFileComplete(cdf);
                    }
                }

                try {
                    Thread.sleep(1000 * 5);
                } //wait 5 sec before try again
                catch (Exception ignored) { }
            }

            System.out.println("END ENQUEUE DOWNLOAD");
        }).start();
    }

    public void registerCallback(Callback callback) {
        mCallback = callback;
    }

    public void reset() {
        mBytesTotal = 0;
        mBytesCurr = 0;
        mDownloadFiles.clear();
        mCompleteFiles.clear();
    }

    /**
     * Skips files that are already known or already present, and does so without a callback. A
     * partial temp file's bytes count as already downloaded: with length 1000 and 400 bytes in the
     * temp file, the batch starts at 400 of 1000.
     */
    public void setFile(DownloadFile df) {
        if (mCompleteFiles.contains(df) || mDownloadFiles.contains(df)) return;

        if (new File(df.fullPath).exists()) return;

        long downloadedBytes = 0;

        File temp = new File(df.tempPath);

        if (temp.exists()) {
            downloadedBytes = temp.length();

            if (downloadedBytes == df.length && renameFile(temp, df.fullPath)) {
                mCompleteFiles.add(df);
                return;
            }
        }

        df.downloadedBytes = downloadedBytes;

        mBytesCurr += downloadedBytes;
        mBytesTotal+= df.length;

        mDownloadFiles.add(df);
    }

    /**
     * Unlike the plain variant, this reports a final file that already exists as complete.
     * checkMd5FileTmp decides how much of the temp file to keep.
     */
    public void setFile(DownloadMd5File df) {
        if (mCompleteFiles.contains(df) || mDownloadFiles.contains(df)) return;

        File file = new File(df.fullPath);
        if (file.exists()) {
            downloadingFileComplete(df);
            return;
        }

        long curr = checkMd5FileTmp(df);

        if (curr == df.length && renameFile(new File(df.tempPath), df.fullPath)) {
            mCompleteFiles.add(df);
            downloadingFileComplete(df);
            return;
        }

        df.downloadedBytes = curr;

        mBytesCurr += curr;
        mBytesTotal += df.length;

        mDownloadFiles.add(df);
    }

    public void setFiles(Iterable<DownloadFile> files) {
        for (DownloadFile df : files) {
            if (df == null) continue;

            // A length of -1 means unknown and triggers a HEAD probe. The replacement is a plain
            // DownloadFile, so a checksummed entry takes the non-checksum path from then on.
            if (df.length == -1) {
                df = setFile(df.url, df.folder, df.ext, df.name);

                if (df == null) continue;
            }

            if (df instanceof DownloadMd5File) {
                setFile( (DownloadMd5File) df );
            }
            else setFile(df);
        }
    }

    /**
     * Downloads the collected files one by one on the calling thread. The result is the AND of the
     * checksummed files' outcomes only. Plain files report completion on success and do not change
     * the result. The complete callback fires whenever the total is non-zero, even after failures,
     * and the sets are left for clear or reset to empty.
     */
    public boolean start() {
        boolean state = true;

        for (DownloadFile dm : mDownloadFiles) {
            if (dm instanceof DownloadMd5File) {
                boolean fileState =  download((DownloadMd5File) dm);
                if (fileState) downloadingFileComplete(dm);
                state &= fileState;
            }
            else if (dm != null && download(dm)) {
                downloadingFileComplete(dm);
            }
        }

        downloadingComplete();

        return state;
    }
}
