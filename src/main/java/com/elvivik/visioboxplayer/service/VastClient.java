/*
 * Turns a filler slot into a cached VAST ad in the background, then fires the ad's tracking urls
 * when asked. getMedia queues requestMedia on a shared thread pool. requestMedia posts the
 * audience to the sensor gate when one is set, fetches the VAST XML, picks a video file, reads its
 * size with a HEAD request, asks the injected VastCache for the file and polls until it is there
 * or the deadline passes. Only a file whose size matches the HEAD size comes back, as a VastMedia
 * holding the UrlActions built from the ad and the platform's actions object. executeActions then
 * sends those urls as separate GET tasks on the same pool.
 */
package com.elvivik.visioboxplayer.service;

import static android.util.Log.DEBUG;
import static android.util.Log.INFO;
import static android.util.Log.WARN;

import androidx.annotation.Nullable;

import com.elvivik.visioboxplayer.BuildConfig;
import com.elvivik.visioboxplayer.Config;
import com.elvivik.visioboxplayer.FaceAudience;
import com.elvivik.visioboxplayer.MainApplication;
import com.elvivik.visioboxplayer.components.log.Log;
import com.elvivik.visioboxplayer.data.requests.SGRequest;
import com.elvivik.visioboxplayer.downloader.DownloadFile;
import com.elvivik.visioboxplayer.medias.Media;
import com.elvivik.visioboxplayer.medias.VastMedia;
import com.elvivik.visioboxplayer.network.VastApi;
import com.elvivik.visioboxplayer.network.simplexml.VastData;
import com.elvivik.visioboxplayer.utils.FilesUtils;
import com.elvivik.visioboxplayer.utils.RetrofitUtils;
import com.elvivik.visioboxplayer.utils.Utils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tickaroo.tikxml.TikXml;
import com.tickaroo.tikxml.retrofit.TikXmlConverterFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Client of one VAST platform: fetches the ad for a filler slot, caches its media file and fires
 * the ad's impression and tracking urls when it plays.
 */
public class VastClient {

    /**
     * Called on a pool thread, not the caller's thread, with the ad and the filler it replaces.
     */
    public interface VastListenner {
        void onCompleteVast(VastMedia media, Media filler);
    }

    /**
     * Urls to request when the ad starts playing, all together with the given probability.
     */
    public static class UrlActions {
        /**
         * Kept in the order createActions adds them, duplicates included; executeActions starts
         * one task per entry.
         */
        final List<String> urls;
        /**
         * Compared with Random.nextDouble(), which lies in [0, 1): a value of 1 fires every time,
         * 0 or less never fires, and 0.3 fires on about three calls in ten.
         */
        final double probability;

        UrlActions(List<String> urls, double probability) {
            this.urls = urls;
            this.probability = probability;
        }
    }

    private static final String HEADER_USER_AGENT = "User-Agent";
    private static final String KEY_IMPRESSION = "impression";
    private static final String KEY_PROBABILITY = "probability";
    private static final String DEFAULT_EXT = ".mp4";
    /**
     * Poll interval while waiting for the cache; getMedia also subtracts it from the deadline, so
     * the wait ends half a second before the filler is due.
     */
    private static final long WAIT_STEP = 500;

    /**
     * Shared by every client; a cached pool reuses idle threads and starts new ones as needed, so
     * ad requests and action GETs do not wait for each other.
     */
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();
    /**
     * Shared client for the HEAD size checks and the action GETs; the Retrofit apis build their
     * own clients with their own timeouts.
     */
    private static final OkHttpClient sHttpClient = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    /**
     * Set by the app component in the constructor; requestMedia relies on it.
     */
    @Inject
    VastCache vastCache;

    private final String mUrl;
    @Nullable
    private final String mSensorGateUrl;
    /**
     * Platform settings read by createActions: an optional impression url and a firing
     * probability.
     */
    private final JsonObject mActions;
    /**
     * Made once per client and sent with the VAST request, the HEAD check and every action GET, so
     * all of one client's requests carry the same value.
     */
    private final String mUserAgent;
    private final VastApi mApi;
    @Nullable
    private final VastApi mSgApi;
    private final Random mRandom = new Random();

    public VastClient(String url, @Nullable String sensorGateUrl, JsonObject actions) {
        // The only place where vastCache gets its value.
        MainApplication.getInstance().getAppComponent().inject(this);

        mUrl = url;
        mSensorGateUrl = sensorGateUrl;
        // A null actions object becomes an empty one, so createActions' lookups return null and it
        // falls back to no extra url and probability 1.
        mActions = actions == null ? new JsonObject() : actions;
        mUserAgent = new UserAgentGenerator().getNewUserAgent();
        // The header map is empty, because requestMedia passes the User-Agent with each call.
        // TikXml is set to skip XML it does not map instead of failing on it.
        mApi = RetrofitUtils.request(VastApi.class, baseUrl(url), new RetrofitUtils.HeaderInterceptor(new HashMap<String, String>()),
                TikXmlConverterFactory.create(new TikXml.Builder().exceptionOnUnreadXml(false).build()));
        // TikXml would take the JSON body of postSG too, so the sensor gate has its own Gson api.
        mSgApi = sensorGateUrl == null || sensorGateUrl.isEmpty() ? null
                : RetrofitUtils.request(VastApi.class, baseUrl(sensorGateUrl), new RetrofitUtils.HeaderInterceptor(new HashMap<String, String>()),
                GsonConverterFactory.create());
    }

    /**
     * Works on its own thread. cb is answered only when the ad's file is cached within duration
     * seconds (the time left before the filler); otherwise the filler plays unchanged.
     */
    public void getMedia(final Media next, final int duration, final VastListenner cb) {
        // Worked example: a duration of 30 gives now plus 29 500 ms. With a duration of 0 the
        // deadline is already past, so requestMedia checks the cache once and gives up unless the
        // file is already there.
        final long deadline = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(duration) - WAIT_STEP;
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                VastMedia media = null;
                // Any failure, including a network error or an interrupted wait, is only logged,
                // and cb is then not called.
                try {
                    media = requestMedia(next, deadline);
                } catch (Exception e) {
                    Log.println(WARN, VastClient.class, "VAST request failed: %s", e.toString());
                }
                if (media != null) {
                    cb.onCompleteVast(media, next);
                }
            }
        });
    }

    public void executeActions(UrlActions actions) {
        // One draw decides for the whole list; a null actions object means there is nothing to
        // fire.
        if (actions == null || mRandom.nextDouble() >= actions.probability) {
            return;
        }
        // Each url gets its own pool task, so one slow tracker does not hold up the others.
        for (final String url : actions.urls) {
            sExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    get(url);
                }
            });
        }
    }

    @Nullable
    private VastMedia requestMedia(Media next, long deadline) throws Exception {
        final Map<String, String> headers = new HashMap<>();
        headers.put(HEADER_USER_AGENT, mUserAgent);

        // The sensor gate post runs first and blocks this thread; its uuid, or null, goes with the
        // VAST request.
        final retrofit2.Response<VastData> response = mApi.getData(mUrl, headers, postSG()).execute();
        final VastData data = response.body();
        // A non-2xx status or an answer with no inline linear part ends the attempt here, and the
        // filler plays.
        if (!response.isSuccessful() || data == null || data.inline == null || data.inline.linear == null) {
            Log.println(INFO, VastClient.class, "No VAST ad from %s (HTTP %d)", mUrl, response.code());
            return null;
        }

        final VastData.Inline.Linear linear = data.inline.linear;
        final VastData.Inline.Linear.MediaFile mediaFile = pickMediaFile(linear.mediaFiles);
        if (mediaFile == null) {
            Log.println(INFO, VastClient.class, "No video in the VAST ad from %s", mUrl);
            return null;
        }

        // Trimmed so that whitespace around the url in the XML reaches neither the HEAD request
        // nor the file name hash.
        final String mediaUrl = mediaFile.url.trim();
        // A failed HEAD, a missing header or a non-numeric Content-Length all come back as -1 and
        // stop the attempt here.
        final long length = contentLength(mediaUrl);
        if (length <= 0) {
            Log.println(WARN, VastClient.class, "VAST media has no size: %s", mediaUrl);
            return null;
        }

        // Example: a url ending in /clip.webm?x=1 gives ".webm"; a url with no extension gets
        // ".mp4".
        String ext = FilesUtils.getFileExtension(mediaUrl);
        if (ext == null || ext.isEmpty()) ext = DEFAULT_EXT;
        // The file is named by the md5 of the url, so the same ad url always maps to the same file
        // in the VAST dir and the cache can find it again.
        final DownloadFile file = new DownloadFile(mediaUrl,
                MainApplication.getInstance().getContentDir() + BuildConfig.VAST_DIR,
                Utils.md5(mediaUrl), ext, length);

        // After this request the cache is polled every WAIT_STEP until it reports the file or the
        // deadline passes.
        vastCache.downloadOrCache(file);
        while (!vastCache.exist(file) && System.currentTimeMillis() < deadline) {
            Thread.sleep(WAIT_STEP);
        }
        if (!vastCache.exist(file)) {
            Log.println(INFO, VastClient.class, "VAST media not cached in time: %s", mediaUrl);
            return null;
        }
        // A file whose size differs from the HEAD size is removed from the cache, and the filler
        // plays instead.
        if (new File(file.fullPath).length() != length) {
            vastCache.removeFile(file.fullPath);
            return null;
        }

        double seconds = parseDuration(linear.duration);
        // A missing or malformed VAST duration falls back to the filler's own length.
        if (seconds <= 0) seconds = next.getDuration();

        return new VastMedia(next.getPackageId(), next.getTriggerId(), next.getPlaybackItemId(),
                seconds, file.fullPath, createActions(data.inline), this);
    }

    /**
     * Posts the current audience to the sensor gate; its uuid is then sent with the VAST request
     * as the measurement id. Null when there is no sensor gate or the post failed.
     */
    @Nullable
    private String postSG() {
        if (mSgApi == null) {
            return null;
        }
        final SGRequest request = new SGRequest();
        // A fresh uuid for each post ties this audience to the VAST request that follows it.
        request.uuid = UUID.randomUUID().toString();
        request.parent = String.valueOf(Config.INSTANCE.getActivationId());
        request.measurements = new SGRequest.Measurements();
        request.measurements.audience = FaceAudience.Companion.getInstance().getAudience();
        // ots is the number of audience entries just read.
        request.measurements.ots = request.measurements.audience.length;

        try {
            // The third argument carries the platform access token with the prefix "OAuth ".
            final retrofit2.Response<Void> response = mSgApi.postSG(mSensorGateUrl, request,
                    "OAuth " + Config.INSTANCE.getAccessToken()).execute();
            if (response.isSuccessful()) {
                return request.uuid;
            }
            Log.println(WARN, VastClient.class, "Sensor gate answered HTTP %d", response.code());
        } catch (Exception e) {
            Log.println(WARN, VastClient.class, "Sensor gate failed: %s", e.toString());
        }
        return null;
    }

    /**
     * The ad's impression and tracking urls, plus the platform's own impression url when set.
     */
    private UrlActions createActions(VastData.Inline inline) {
        // Order is the ad's impressions, then its tracking events, then the platform's impression
        // url, with blank entries dropped.
        final List<String> urls = new ArrayList<>();
        if (inline.impresions != null) {
            for (VastData.Inline.Impression impression : inline.impresions) {
                addUrl(urls, impression.url);
            }
        }
        if (inline.linear.trackingEvents != null) {
            for (VastData.Inline.Linear.Tracking tracking : inline.linear.trackingEvents) {
                addUrl(urls, tracking.url);
            }
        }
        final JsonElement impression = mActions.get(KEY_IMPRESSION);
        if (impression != null && impression.isJsonPrimitive()) {
            addUrl(urls, impression.getAsString());
        }

        // The default of 1 fires every time, and a non-primitive or non-numeric value keeps that
        // default; {"probability": 0.5} fires about half the time.
        double probability = 1;
        final JsonElement p = mActions.get(KEY_PROBABILITY);
        if (p != null && p.isJsonPrimitive()) {
            try {
                probability = p.getAsDouble();
            } catch (Exception ignored) {
            }
        }
        return new UrlActions(urls, probability);
    }

    private static void addUrl(List<String> urls, @Nullable String url) {
        // Null and blank urls are dropped, and the kept ones are trimmed.
        if (url != null && !url.trim().isEmpty()) {
            urls.add(url.trim());
        }
    }

    /**
     * An mp4 video first, else any video.
     */
    @Nullable
    private static VastData.Inline.Linear.MediaFile pickMediaFile(@Nullable List<VastData.Inline.Linear.MediaFile> files) {
        if (files == null) return null;
        VastData.Inline.Linear.MediaFile video = null;
        for (VastData.Inline.Linear.MediaFile file : files) {
            // Entries with no type or a blank url are skipped. Example: [video/webm, VIDEO/MP4]
            // returns the second at once, and [video/webm, video/ogg] returns the first.
            if (file.type == null || file.url == null || file.url.trim().isEmpty()) continue;
            if (file.type.equalsIgnoreCase("video/mp4")) return file;
            if (video == null && file.type.toLowerCase().startsWith("video/")) video = file;
        }
        return video;
    }

    /**
     * "HH:MM:SS" or "HH:MM:SS.mmm" in seconds; 0 when absent or malformed.
     */
    private static double parseDuration(@Nullable String duration) {
        if (duration == null) return 0;
        // Example: "00:01:02.5" gives 0*3600 + 1*60 + 2.5 = 62.5; "62" or "1:02" has the wrong
        // number of parts and gives 0.
        final String[] parts = duration.trim().split(":");
        if (parts.length != 3) return 0;
        try {
            return Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60 + Double.parseDouble(parts[2]);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String baseUrl(String url) {
        // Retrofit needs a base ending in "/", so a url with the path /v/ad?x=1 keeps only its
        // scheme, host and port plus "/"; the full url goes with each call separately.
        final HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        // A malformed url fails later, in the request itself.
        return httpUrl == null ? "http://localhost/" : httpUrl.resolve("/").toString();
    }

    private long contentLength(String url) {
        // A HEAD request reads the size without downloading the body.
        final Request request = new Request.Builder().head().url(url).header(HEADER_USER_AGENT, mUserAgent).build();
        try (okhttp3.Response response = sHttpClient.newCall(request).execute()) {
            if (!response.isSuccessful()) return -1;
            final String length = response.header("Content-Length");
            // Long.parseLong throws on a malformed header, and the catch below turns that into -1.
            return length == null ? -1 : Long.parseLong(length);
        } catch (Exception e) {
            Log.println(WARN, VastClient.class, "HEAD %s failed: %s", url, e.toString());
            return -1;
        }
    }

    private void get(String url) {
        // The body is never read; the response is closed at once and only its status is logged.
        final Request request = new Request.Builder().url(url).header(HEADER_USER_AGENT, mUserAgent).build();
        try (okhttp3.Response response = sHttpClient.newCall(request).execute()) {
            Log.println(DEBUG, VastClient.class, "VAST action %s: HTTP %d", url, response.code());
        } catch (Exception e) {
            Log.println(WARN, VastClient.class, "VAST action %s failed: %s", url, e.toString());
        }
    }
}
