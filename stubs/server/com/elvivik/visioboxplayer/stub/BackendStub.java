/*
 * STAND-IN, not part of the app: a stand-in for the backend, the server that commands devices.
 * It runs on okhttp3 mockwebserver (HTTP and WebSocket) and serves, from a folder of content:
 * activation by PIN, the server time, the device package built from the folder's files and the files
 * themselves, log and screenshot uploads, the bind socket, the communicate socket, the update host
 * (https, okhttp-tls certificate), a VAST endpoint with its tracking URLs, a sensor gate and text streams.
 * Every request is printed. The host names the app fixes are pointed at 127.0.0.1 by stubs/hosts.
 */
package com.elvivik.visioboxplayer.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;

/**
 * Content folder layout: top-level images (jpg/png), videos (mp4) and html widgets (zip holding
 * index.html) are the schedule's items, mp3 files its audio, fillers/ the fillers, update/*.apk the
 * update offered by /update/. Uploads are saved to {@link Options#uploadDir}.
 */
public final class BackendStub extends Dispatcher implements Closeable {

    /** Names the app fixes; stubs/hosts points them at 127.0.0.1. */
    public static final String ENTRYPOINT_HOST = "player.example";
    public static final String BIND_HOST = "wsrv.player.example";
    public static final String UPDATE_HOST = "android.updates.example";
    public static final String TRUST_STORE_PASSWORD = "changeit";

    public static final class Options {
        /** Plain HTTP port: the default entrypoint and the bind host need 80; 0 takes a free port. */
        public int port = 80;
        /** HTTPS port of the update host (it needs 443); -1 starts no https server. */
        public int updatePort = 443;
        public String timezone = "Europe/Moscow";
        public String orientation = "landscape";
        public int deviceId = 1;
        /** Added to this machine's clock for /v3/entrypoint/time. */
        public long clockOffsetMillis = 0;
        public int updateVersionCode = 2093;
        public int imageSeconds = 10;
        public int htmlSeconds = 15;
        public int audioSeconds = 30;
        /** A video whose length can't be read from its mvhd box plays this long. */
        public int videoSeconds = 10;
        /** Filler slots are sent through the VAST platform (settings.filler_programmatic). */
        public boolean vast = true;
        public boolean fillerShuffle = true;
        /** The communicate socket answers a request after this long, or at once when commands are queued. */
        public long replyDelayMillis = 5000;
        /** A stream GET is held this long for messages before its body ends (below the 5 s shutdown wait). */
        public long streamHoldMillis = 3000;
        public File uploadDir;
    }

    private final File mContentDir;
    private final String mPin;
    private final Options mOptions;
    private final String mToken;

    private final MockWebServer mServer = new MockWebServer();
    private MockWebServer mUpdateServer;
    private HeldCertificate mCertificate;
    private final ScheduledExecutorService mTimer = Executors.newSingleThreadScheduledExecutor();

    private final List<String> mRequests = new CopyOnWriteArrayList<>();
    private final List<String> mCommunicateRequests = new CopyOnWriteArrayList<>();
    private final Set<Integer> mAcknowledged = Collections.synchronizedSet(new LinkedHashSet<>());
    private final Map<String, List<File>> mUploads = new ConcurrentHashMap<>();
    private final Map<String, LinkedBlockingQueue<String>> mStreams = new ConcurrentHashMap<>();

    private final Object mLock = new Object();
    private final List<JsonObject> mCommands = new ArrayList<>();
    private final Map<WebSocket, Long> mWaiting = new LinkedHashMap<>();
    private final List<WebSocket> mBindSockets = new ArrayList<>();
    private String mPendingActivate;
    /** Seconds of the start time, so ids differ between runs (the device runs a reboot once per id). */
    private int mNextCommandId = (int) (System.currentTimeMillis() / 1000);

    public BackendStub(File contentDir, String pin) {
        this(contentDir, pin, new Options());
    }

    public BackendStub(File contentDir, String pin, Options options) {
        mContentDir = contentDir;
        mPin = pin;
        mOptions = options;
        // Stable for one PIN, so a device activated in an earlier run keeps a valid token.
        mToken = "stub-" + md5(pin.getBytes(StandardCharsets.UTF_8)).substring(0, 16);
    }

    // ---- lifecycle and access ----

    public BackendStub start() throws IOException {
        if (mOptions.uploadDir == null) {
            mOptions.uploadDir = Files.createTempDirectory("backend-stub-uploads").toFile();
        }
        mOptions.uploadDir.mkdirs();
        mServer.setDispatcher(this);
        mServer.start(InetAddress.getLoopbackAddress(), mOptions.port);
        if (mOptions.updatePort >= 0) {
            mCertificate = new HeldCertificate.Builder()
                    .commonName(UPDATE_HOST)
                    .addSubjectAlternativeName(UPDATE_HOST)
                    .addSubjectAlternativeName("127.0.0.1")
                    .certificateAuthority(0)
                    .duration(30, TimeUnit.DAYS)
                    .build();
            HandshakeCertificates server = new HandshakeCertificates.Builder().heldCertificate(mCertificate).build();
            mUpdateServer = new MockWebServer();
            mUpdateServer.useHttps(server.sslSocketFactory(), false);
            mUpdateServer.setProtocolNegotiationEnabled(false);
            mUpdateServer.setDispatcher(this);
            mUpdateServer.start(InetAddress.getLoopbackAddress(), mOptions.updatePort);
        }
        mTimer.scheduleWithFixedDelay(this::answerWaiting, 200, 200, TimeUnit.MILLISECONDS);
        log("started: %s (entrypoint %s)%s, content %s, PIN %s, uploads %s", url(), entrypoint(),
                mUpdateServer == null ? "" : ", update host https port " + mUpdateServer.getPort(),
                mContentDir, mPin, mOptions.uploadDir);
        return this;
    }

    /** Stops both servers (named close, since Dispatcher.shutdown is the servers' own hook). */
    @Override
    public void close() throws IOException {
        mTimer.shutdownNow();
        mServer.shutdown();
        if (mUpdateServer != null) mUpdateServer.shutdown();
    }

    public int port() {
        return mServer.getPort();
    }

    public int updatePort() {
        return mUpdateServer == null ? -1 : mUpdateServer.getPort();
    }

    /** http://127.0.0.1:port — usable as settings.entrypoint without the hosts file. */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    /** The entrypoint devices are given: the app's default host when on port 80, else url(). */
    public String entrypoint() {
        return port() == 80 ? "http://" + ENTRYPOINT_HOST : url();
    }

    public String pin() {
        return mPin;
    }

    public String token() {
        return mToken;
    }

    /** The update host's self-signed certificate (null when no https server runs). */
    public X509Certificate certificate() {
        return mCertificate == null ? null : mCertificate.certificate();
    }

    public String certificatePem() {
        return mCertificate == null ? null : mCertificate.certificatePem();
    }

    /**
     * Writes a PKCS12 trust store holding only the certificate; give it to the JVM with
     * -Djavax.net.ssl.trustStore=FILE -Djavax.net.ssl.trustStorePassword=changeit -Djavax.net.ssl.trustStoreType=PKCS12.
     */
    public File trustStore(File file) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setCertificateEntry(UPDATE_HOST, certificate());
        try (FileOutputStream out = new FileOutputStream(file)) {
            store.store(out, TRUST_STORE_PASSWORD.toCharArray());
        }
        return file;
    }

    // ---- what tests and the launcher drive ----

    public int queueCommand(String command) {
        return queueCommand(command, null);
    }

    /** Queues a command for the next communicate answer ({"id", "command", "kwargs"}); returns its id. */
    public int queueCommand(String command, JsonObject kwargs) {
        synchronized (mLock) {
            JsonObject model = new JsonObject();
            int id = mNextCommandId++;
            model.addProperty("id", id);
            model.addProperty("command", command);
            model.add("kwargs", kwargs == null ? new JsonObject() : kwargs);
            mCommands.add(model);
            log("queued command %s", model);
            answerWaiting();
            return id;
        }
    }

    /** Sends {"type":"activate","entrypoint","pin"} to the bind sockets, or to the next one that opens. */
    public void activateOnBind(String entrypoint) {
        JsonObject message = new JsonObject();
        message.addProperty("type", "activate");
        message.addProperty("entrypoint", entrypoint);
        message.addProperty("pin", mPin);
        synchronized (mLock) {
            if (mBindSockets.isEmpty()) {
                mPendingActivate = message.toString();
                log("bind activate held until a device binds");
                return;
            }
            for (WebSocket socket : mBindSockets) {
                socket.send(message.toString());
            }
        }
        log("bind activate sent: %s", message);
    }

    public void activateOnBind() {
        activateOnBind(entrypoint());
    }

    /** Adds a message (one line) for the next GET of /stream/{name}. */
    public void streamMessage(String name, String message) {
        streamQueue(name).add(message);
        log("stream %s queued: %s", name, message);
    }

    /** Saved upload files of a kind, "log" or "screenshot", oldest first. */
    public List<File> uploads(String kind) {
        return new ArrayList<>(mUploads.getOrDefault(kind, Collections.emptyList()));
    }

    /** The JSON of each ReceiverRequest received on the communicate socket. */
    public List<String> communicateRequests() {
        return new ArrayList<>(mCommunicateRequests);
    }

    /** Command ids the device acknowledged (commands_acknowledge). */
    public Set<Integer> acknowledgedCommands() {
        synchronized (mAcknowledged) {
            return new LinkedHashSet<>(mAcknowledged);
        }
    }

    /** "METHOD /path?query" of every request, in order. */
    public List<String> requests() {
        return new ArrayList<>(mRequests);
    }

    // ---- HTTP ----

    @Override
    public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
        String method = request.getMethod();
        HttpUrl url = request.getRequestUrl();
        String path = url.encodedPath();
        mRequests.add(method + " " + request.getPath());
        log("%s %s (%d bytes)", method, request.getPath(), request.getBodySize());
        String base = (request.getTlsVersion() != null ? "https://" : "http://") + request.getHeader("Host");
        try {
            if (path.equals("/v3/entrypoint/activate")) return activate(request, base);
            if (path.equals("/v3/entrypoint/time")) {
                return new MockResponse().setHeader("Content-Type", "text/plain")
                        .setBody(Instant.ofEpochMilli(System.currentTimeMillis() + mOptions.clockOffsetMillis).toString());
            }
            if (path.equals("/v3/device/data")) return json(200, devicePackage(base));
            if (path.equals("/v3/device/log")) return upload(request, "log", ".zip");
            if (path.equals("/v3/device/screenshot")) return upload(request, "screenshot", ".jpg");
            if (path.equals("/v3/devices/bind")) return new MockResponse().withWebSocketUpgrade(mBind);
            if (path.equals("/v3/communicate")) return new MockResponse().withWebSocketUpgrade(mCommunicate);
            if (path.startsWith("/files/")) return file(request, new File(mContentDir, String.join("/", url.pathSegments().subList(1, url.pathSize()))));
            if (path.equals("/update/")) return update(base);
            if (path.startsWith("/update/")) return file(request, new File(new File(mContentDir, "update"), url.pathSegments().get(1)));
            if (path.equals("/vast")) return vast(base);
            if (path.startsWith("/vast/")) return new MockResponse().setResponseCode(204);
            if (path.equals("/sensor-gate")) {
                log("sensor gate: %s", request.getBody().readUtf8());
                return new MockResponse().setResponseCode(204);
            }
            if (path.startsWith("/stream/")) return stream(url.pathSegments().get(1));
        } catch (IOException e) {
            log("failed: %s", e);
            return new MockResponse().setResponseCode(500).setBody(e.toString());
        }
        return new MockResponse().setResponseCode(404);
    }

    private MockResponse activate(RecordedRequest request, String base) {
        JsonObject body = JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
        String pin = body.has("pin") && !body.get("pin").isJsonNull() ? body.get("pin").getAsString() : null;
        if (!mPin.equals(pin)) {
            log("activate: wrong PIN %s", pin);
            JsonObject error = new JsonObject();
            error.addProperty("error", "wrong pin");
            return json(422, error);
        }
        JsonObject configuration = new JsonObject();
        configuration.addProperty("orientation", mOptions.orientation);
        configuration.addProperty("timezone", mOptions.timezone);
        configuration.addProperty("access_token", mToken);
        configuration.addProperty("device_id", mOptions.deviceId);
        configuration.addProperty("backend_url", base);
        JsonObject response = new JsonObject();
        response.add("configuration", configuration);
        log("activate: PIN accepted, token %s", mToken);
        return json(200, response);
    }

    private MockResponse upload(RecordedRequest request, String kind, String ext) throws IOException {
        byte[] body = firstPart(request.getBody().readByteArray(), request.getHeader("Content-Type"));
        List<File> files = mUploads.computeIfAbsent(kind, k -> new CopyOnWriteArrayList<>());
        File file = new File(mOptions.uploadDir, kind + "-" + (files.size() + 1) + ext);
        Files.write(file.toPath(), body);
        files.add(file);
        log("%s upload saved: %s (%d bytes)", kind, file, body.length);
        return new MockResponse().setResponseCode(204);
    }

    /** The content of the first part of a multipart body (the whole body when it isn't multipart). */
    private static byte[] firstPart(byte[] body, String contentType) {
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) return body;
        String boundary = "--" + contentType.substring(at + 9).replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int start = text.indexOf("\r\n\r\n", text.indexOf(boundary));
        int end = start < 0 ? -1 : text.indexOf("\r\n" + boundary, start);
        return end < 0 ? body : Arrays.copyOfRange(body, start + 4, end);
    }

    /** Serves a file; HEAD gives only its length, and "Range: bytes=N-" its tail (206). */
    private MockResponse file(RecordedRequest request, File file) throws IOException {
        if (!file.getCanonicalPath().startsWith(mContentDir.getCanonicalPath()) || !file.isFile()) {
            return new MockResponse().setResponseCode(404);
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        String type = mediaType(file.getName());
        if (request.getMethod().equals("HEAD")) {
            return new MockResponse().setHeader("Content-Type", type).setBody("").setHeader("Content-Length", bytes.length);
        }
        String range = request.getHeader("Range");
        int from = range != null && range.startsWith("bytes=") ? Integer.parseInt(range.substring(6, range.indexOf('-'))) : 0;
        MockResponse response = new MockResponse().setHeader("Content-Type", type)
                .setBody(new Buffer().write(bytes, Math.min(from, bytes.length), Math.max(bytes.length - from, 0)));
        if (from > 0) {
            response.setResponseCode(206).setHeader("Content-Range", "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
        }
        return response;
    }

    private MockResponse update(String base) throws IOException {
        File apk = first(new File(mContentDir, "update"), "apk");
        if (apk == null) return new MockResponse().setResponseCode(204);
        byte[] bytes = Files.readAllBytes(apk.toPath());
        JsonObject response = new JsonObject();
        response.addProperty("versionName", "stub-" + mOptions.updateVersionCode);
        response.addProperty("versionCode", mOptions.updateVersionCode);
        response.addProperty("url", base + "/update/" + apk.getName());
        response.addProperty("size", bytes.length);
        response.addProperty("md5", md5(bytes));
        return json(200, response);
    }

    /** VAST 3 InLine with only the elements the app's TikXml adapters map (they reject others). */
    private MockResponse vast(String base) throws IOException {
        File video = first(mContentDir, "mp4");
        if (video == null) return new MockResponse().setResponseCode(204);
        int seconds = videoSeconds(video);
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><VAST><Ad><InLine>"
                + "<Impression id=\"stub\">" + base + "/vast/impression</Impression>"
                + "<Creatives><Creative><Linear>"
                + String.format(Locale.ROOT, "<Duration>%02d:%02d:%02d</Duration>", seconds / 3600, seconds / 60 % 60, seconds % 60)
                + "<TrackingEvents>"
                + "<Tracking event=\"start\">" + base + "/vast/track/start</Tracking>"
                + "<Tracking event=\"firstQuartile\">" + base + "/vast/track/firstQuartile</Tracking>"
                + "<Tracking event=\"midpoint\">" + base + "/vast/track/midpoint</Tracking>"
                + "<Tracking event=\"thirdQuartile\">" + base + "/vast/track/thirdQuartile</Tracking>"
                + "<Tracking event=\"complete\">" + base + "/vast/track/complete</Tracking>"
                + "</TrackingEvents>"
                + "<VideoClicks><ClickTracking>" + base + "/vast/click</ClickTracking></VideoClicks>"
                + "<MediaFiles><MediaFile type=\"video/mp4\">" + base + "/files/" + video.getName() + "</MediaFile></MediaFiles>"
                + "</Linear></Creative></Creatives></InLine></Ad></VAST>";
        return new MockResponse().setHeader("Content-Type", "application/xml").setBody(xml);
    }

    private MockResponse stream(String name) throws InterruptedException {
        LinkedBlockingQueue<String> queue = streamQueue(name);
        StringBuilder body = new StringBuilder();
        String message = queue.poll(mOptions.streamHoldMillis, TimeUnit.MILLISECONDS);
        for (; message != null; message = queue.poll()) {
            body.append(message).append('\n');
        }
        if (body.length() > 0) log("stream %s sent:\n%s", name, body);
        return new MockResponse().setHeader("Content-Type", "text/plain").setBody(body.toString());
    }

    private LinkedBlockingQueue<String> streamQueue(String name) {
        return mStreams.computeIfAbsent(name, k -> new LinkedBlockingQueue<>());
    }

    private MockResponse json(int code, JsonObject body) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(body.toString());
    }

    // ---- the device package (SyncResponse) ----

    /** Built from the folder on each call; its id changes when the files do. */
    public JsonObject devicePackage(String base) throws IOException {
        List<JsonObject> items = new ArrayList<>();
        List<JsonObject> audio = new ArrayList<>();
        List<JsonObject> fillers = new ArrayList<>();
        StringBuilder md5s = new StringBuilder();
        int[] ids = {100};
        for (File file : files(mContentDir)) {
            JsonObject item = playbackItem(file, file.getName(), base, ids, md5s);
            if (item != null) (file.getName().endsWith(".mp3") ? audio : items).add(item);
        }
        for (File file : files(new File(mContentDir, "fillers"))) {
            JsonObject item = playbackItem(file, "fillers/" + file.getName(), base, ids, md5s);
            if (item != null) fillers.add(item);
        }

        JsonArray slots = new JsonArray();
        items.forEach(slots::add);
        // Each filler also holds a slot in the schedule, which the fillers (or a VAST ad) fill.
        for (JsonObject filler : fillers) {
            JsonObject slot = filler.deepCopy();
            JsonObject mark = new JsonObject();
            mark.addProperty("programmatic", mOptions.vast);
            mark.addProperty("stub", false);
            slot.add("filler", mark);
            slots.add(slot);
        }

        JsonObject rrule = new JsonObject();
        ZonedDateTime today = ZonedDateTime.now(ZoneOffset.UTC).toLocalDate().atStartOfDay(ZoneOffset.UTC);
        rrule.addProperty("dtstart", today.minusDays(1).toInstant().toString());
        rrule.addProperty("until", today.plusYears(1).toInstant().toString());
        rrule.addProperty("interval", 1);
        rrule.add("byweekday", numbers(0, 6));
        rrule.add("byhour", numbers(0, 23));
        JsonObject schedule = new JsonObject();
        schedule.addProperty("id", 1);
        schedule.addProperty("type", "schedule");
        schedule.add("playback_items", slots);
        schedule.add("audio_playback_items", array(audio));
        JsonObject scheduleData = new JsonObject();
        scheduleData.add("rrule", rrule);
        schedule.add("data", scheduleData);

        // Started by the message "start" on /stream/external; plays the first item.
        JsonObject event = new JsonObject();
        event.addProperty("type", "url");
        event.addProperty("url", base + "/stream/external");
        event.addProperty("data", "start");
        JsonObject externalData = new JsonObject();
        JsonArray events = new JsonArray();
        events.add(event);
        externalData.add("events", events);
        JsonObject external = new JsonObject();
        external.addProperty("id", 2);
        external.addProperty("type", "external");
        external.add("playback_items", array(items.isEmpty() ? items : items.subList(0, 1)));
        external.add("data", externalData);

        // Template data of the html widgets ({"$playback-data": 1}); updates come on /stream/data.
        JsonObject text = new JsonObject();
        text.addProperty("text", "Hello from the backend stand-in");
        JsonObject data = new JsonObject();
        data.addProperty("id", 1);
        data.addProperty("version", 1);
        data.add("data", text);
        data.addProperty("url", base + "/stream/data");

        JsonObject contentPackage = new JsonObject();
        JsonArray triggers = new JsonArray();
        triggers.add(schedule);
        if (!items.isEmpty()) triggers.add(external);
        contentPackage.add("triggers", triggers);
        JsonArray datas = new JsonArray();
        datas.add(data);
        contentPackage.add("data", datas);
        contentPackage.add("fillers", array(fillers));

        JsonObject settings = new JsonObject();
        settings.addProperty("audio_filler_shuffle", false);
        settings.addProperty("filler_shuffle", mOptions.fillerShuffle);
        settings.addProperty("audio_filler_behaviour", "continue_previous");
        settings.addProperty("filler_programmatic", mOptions.vast && !fillers.isEmpty());
        settings.addProperty("reboot_once_an_hour_when_offline", false);
        settings.add("reboot_schedule", new JsonArray());
        JsonArray platforms = new JsonArray();
        if (mOptions.vast) {
            JsonObject actions = new JsonObject();
            actions.addProperty("impression", base + "/vast/action");
            actions.addProperty("probability", 1);
            JsonObject vastData = new JsonObject();
            vastData.addProperty("url", base + "/vast");
            vastData.addProperty("sensor_gate_url", base + "/sensor-gate");
            vastData.add("actions", actions);
            JsonObject vast = new JsonObject();
            vast.addProperty("type", "vast");
            vast.add("data", vastData);
            platforms.add(vast);
        }
        settings.add("programmatic_platforms", platforms);

        JsonObject configuration = new JsonObject();
        configuration.addProperty("timezone", mOptions.timezone);

        JsonObject response = new JsonObject();
        response.addProperty("id", Math.floorMod(md5s.toString().hashCode(), 1_000_000) + 1);
        response.add("settings", settings);
        response.add("content_package", contentPackage);
        response.add("configuration", configuration);
        return response;
    }

    /** One playback item holding one content item; null for files of no known type. */
    private JsonObject playbackItem(File file, String name, String base, int[] ids, StringBuilder md5s) throws IOException {
        String type = contentType(file.getName());
        if (type == null) return null;
        byte[] bytes = Files.readAllBytes(file.toPath());
        String md5 = md5(bytes);
        md5s.append(md5);
        int id = ++ids[0];
        int seconds = type.equals("image") ? mOptions.imageSeconds : type.equals("html") ? mOptions.htmlSeconds
                : type.equals("audio") ? mOptions.audioSeconds : videoSeconds(file);

        JsonObject fileData = new JsonObject();
        fileData.addProperty("duration", seconds);
        JsonObject fileJson = new JsonObject();
        fileJson.addProperty("id", "file-" + id);
        fileJson.addProperty("url", base + "/files/" + name);
        fileJson.addProperty("md5", md5);
        fileJson.addProperty("size", bytes.length);
        fileJson.add("data", fileData);
        JsonArray files = new JsonArray();
        files.add(fileJson);

        JsonObject itemData = new JsonObject();
        itemData.addProperty("duration", seconds);
        itemData.addProperty("play_audio", type.equals("video"));
        if (type.equals("html")) {
            JsonObject reference = new JsonObject();
            reference.addProperty("$playback-data", 1);
            JsonObject widgetData = new JsonObject();
            widgetData.add("content", reference);
            itemData.add("data", widgetData);
        }

        JsonObject content = new JsonObject();
        content.addProperty("type", type);
        content.addProperty("file_id", id);
        content.add("files", files);
        content.add("content_item_data", itemData);
        JsonArray contents = new JsonArray();
        contents.add(content);

        JsonObject item = new JsonObject();
        item.addProperty("id", id);
        item.addProperty("duration", seconds);
        item.add("content_items", contents);
        return item;
    }

    private int videoSeconds(File file) throws IOException {
        byte[] b = Files.readAllBytes(file.toPath());
        // mvhd: version(1) flags(3), then creation/modification times (4 or 8 bytes each), timescale, duration
        for (int i = 4; i + 32 < b.length; i++) {
            if (b[i] == 'm' && b[i + 1] == 'v' && b[i + 2] == 'h' && b[i + 3] == 'd') {
                boolean v1 = b[i + 4] == 1;
                int at = i + 8 + (v1 ? 16 : 8);
                long timescale = readLong(b, at, 4);
                long duration = readLong(b, at + 4, v1 ? 8 : 4);
                if (timescale > 0) return (int) Math.max(1, Math.round((double) duration / timescale));
            }
        }
        return mOptions.videoSeconds;
    }

    private static long readLong(byte[] b, int at, int length) {
        long value = 0;
        for (int i = 0; i < length; i++) value = value << 8 | (b[at + i] & 0xff);
        return value;
    }

    private static String contentType(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".jpg") || n.endsWith(".jpeg") || n.endsWith(".png")) return "image";
        if (n.endsWith(".mp4")) return "video";
        if (n.endsWith(".zip")) return "html";
        if (n.endsWith(".mp3")) return "audio";
        return null;
    }

    private static String mediaType(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".mp3")) return "audio/mpeg";
        if (n.endsWith(".zip")) return "application/zip";
        if (n.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }

    private static List<File> files(File dir) {
        File[] files = dir.listFiles(File::isFile);
        if (files == null) return Collections.emptyList();
        Arrays.sort(files);
        return Arrays.asList(files);
    }

    private static File first(File dir, String ext) {
        for (File file : files(dir)) {
            if (file.getName().toLowerCase(Locale.ROOT).endsWith("." + ext)) return file;
        }
        return null;
    }

    private static JsonArray numbers(int from, int to) {
        JsonArray array = new JsonArray();
        for (int i = from; i <= to; i++) array.add(i);
        return array;
    }

    private static JsonArray array(List<JsonObject> items) {
        JsonArray array = new JsonArray();
        items.forEach(array::add);
        return array;
    }

    static String md5(byte[] bytes) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- web sockets ----

    private final WebSocketListener mBind = new WebSocketListener() {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            String pending;
            synchronized (mLock) {
                mBindSockets.add(webSocket);
                pending = mPendingActivate;
                mPendingActivate = null;
            }
            log("bind socket open");
            if (pending != null) {
                webSocket.send(pending);
                log("bind activate sent: %s", pending);
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            log("bind message: %s", text);
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(1000, null);
            onFailure(webSocket, null, null);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            synchronized (mLock) {
                mBindSockets.remove(webSocket);
            }
        }
    };

    /** Each ReceiverRequest is answered by a ReceiverResponse {"commands": [...]}, held until commands or the delay. */
    private final WebSocketListener mCommunicate = new WebSocketListener() {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            log("communicate socket open");
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            mCommunicateRequests.add(text);
            JsonObject request = JsonParser.parseString(text).getAsJsonObject();
            JsonArray acks = request.has("commands_acknowledge") ? request.getAsJsonArray("commands_acknowledge") : new JsonArray();
            acks.forEach(id -> mAcknowledged.add(id.getAsInt()));
            log("communicate request: acknowledge %s, journals %d, synchronization %s, telemetry %s", acks,
                    request.has("ulogs") ? request.getAsJsonArray("ulogs").size() : 0,
                    request.get("synchronization"), request.has("telemetry") ? "yes" : "no");
            synchronized (mLock) {
                mWaiting.put(webSocket, System.currentTimeMillis() + mOptions.replyDelayMillis);
                answerWaiting();
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(1000, null);
            onFailure(webSocket, null, null);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            synchronized (mLock) {
                mWaiting.remove(webSocket);
            }
        }
    };

    private void answerWaiting() {
        synchronized (mLock) {
            long now = System.currentTimeMillis();
            for (Map.Entry<WebSocket, Long> entry : new ArrayList<>(mWaiting.entrySet())) {
                if (mCommands.isEmpty() && entry.getValue() > now) continue;
                JsonObject response = new JsonObject();
                response.add("commands", array(mCommands));
                mCommands.clear();
                mWaiting.remove(entry.getKey());
                entry.getKey().send(response.toString());
                if (response.getAsJsonArray("commands").size() > 0) log("communicate answer: %s", response);
            }
        }
    }

    private static void log(String format, Object... args) {
        System.out.println("[backend-stub] " + String.format(Locale.ROOT, format, args));
    }

    // ---- sample content ----

    /**
     * Writes image.jpg, video.mp4 (an mp4 header of 5 s; the player stand-in doesn't decode),
     * widget.zip and fillers/filler.jpg into dir.
     */
    public static void writeSampleContent(File dir) throws IOException {
        new File(dir, "fillers").mkdirs();
        writeImage(new File(dir, "image.jpg"), "Backend stand-in image", 0x1e3a5f);
        writeImage(new File(dir, "fillers/filler.jpg"), "Filler", 0x5f3a1e);

        ByteArrayOutputStream mp4 = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(mp4);
        out.writeInt(20);
        out.writeBytes("ftypisom");
        out.writeInt(0x200);
        out.writeBytes("isom");
        out.writeInt(8 + 108);
        out.writeBytes("moov");
        out.writeInt(108);
        out.writeBytes("mvhd");
        out.writeInt(0);            // version 0, flags
        out.writeInt(0);            // creation time
        out.writeInt(0);            // modification time
        out.writeInt(1000);         // timescale
        out.writeInt(5000);         // duration: 5 s
        out.writeInt(0x00010000);   // rate 1.0
        out.writeShort(0x0100);     // volume 1.0
        out.write(new byte[10]);    // reserved
        int[] matrix = {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000};
        for (int m : matrix) out.writeInt(m);
        out.write(new byte[24]);    // pre-defined
        out.writeInt(2);            // next track id
        Files.write(new File(dir, "video.mp4").toPath(), mp4.toByteArray());

        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Widget</title></head>"
                + "<body style=\"background:#fff\"><h1 id=\"text\">Widget</h1><script>"
                + "function setData(data, now, utc) { document.getElementById('text').textContent = JSON.stringify(data); }"
                + "</script></body></html>";
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "widget.zip")))) {
            ZipEntry entry = new ZipEntry("index.html");
            entry.setTime(0);   // the same bytes, so the same md5, on every write
            zip.putNextEntry(entry);
            zip.write(html.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
    }

    private static void writeImage(File file, String text, int background) throws IOException {
        BufferedImage image = new BufferedImage(640, 360, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(background));
        g.fillRect(0, 0, 640, 360);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 36));
        g.drawString(text, 60, 190);
        g.dispose();
        ImageIO.write(image, "jpg", file);
    }
}
