/*
 * A WebView that shows one web widget and feeds it JSON data once its page has loaded, and it lets
 * the page report sensor values back into the journal. loadUrl sets state to LOAD_STATE. Then
 * onPageFinished sets LOADED_STATE, sends the autoplay click, defines window.logSensorValue and
 * pushes the current data. Before data is sent, every "$playback-data" id reference in it is
 * swapped for the package service's data. The fractions given to setPercentPosition become pixel
 * bounds in layoutWidget, which the parent calls from its own layout.
 */
package com.elvivik.visioboxplayer.components.views;

import static android.util.Log.DEBUG;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.annotation.RequiresApi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.elvivik.visioboxplayer.CorrectTime;
import com.elvivik.visioboxplayer.Journal;
import com.elvivik.visioboxplayer.MainApplication;
import com.elvivik.visioboxplayer.components.log.Log;
import com.elvivik.visioboxplayer.data.dao.SensorValueEntity;
import com.elvivik.visioboxplayer.data.types.content.ContentItem;
import com.elvivik.visioboxplayer.medias.DataInfo;
import com.elvivik.visioboxplayer.service.DefaultPackageService;
import com.elvivik.visioboxplayer.utils.GsonUtils;

import java.util.Iterator;
import java.util.Map;

import javax.inject.Inject;

public class VBrowserView extends WebView implements PlayerElement {

    /**
     * The name under which JavaScriptInterface is exposed to page scripts. destroy uses the same
     * constant, and the script in injectJavaScriptFunction writes the same name out literally.
     */
    private static final String JAVASCRIPT_OBJ = "javascript_obj";
    /**
     * An object whose value under this key is a number is a reference that dfs replaces with
     * package-service data.
     */
    private final static String PLAYBACK_DATA = "$playback-data";
    /**
     * state is -1 before any load, LOAD_STATE while a loadUrl is pending, and LOADED_STATE after
     * the first onPageFinished that is not skipped.
     */
    public static final int LOAD_STATE = 0;
    public static final int LOADED_STATE = 1;

    @Inject
    protected DefaultPackageService packageService;
    @Inject
    protected Journal journal;

    /**
     * Read on the UI thread and on the thread started by updateData(long), so each reader first
     * copies it to a local.
     */
    private DataInfo mDataInfo;
    private ContentItem.PlaybackItemData.Position mPosition;
    /**
     * Created in init on the constructing thread's looper and used only for the 5-second autoplay
     * re-check in preloadPlay.
     */
    private Handler mHandler;
    /**
     * True once the autoplay click has been sent. play and stop each flip it and send the same
     * centre tap.
     */
    private boolean isPlay;

    /**
     * These are fractions of the parent's size. The defaults put the widget at 0,0 and cover the
     * whole parent.
     */
    private float mLeftPercent;
    private float mTopPercent;
    private float mWidthPercent = 1;
    private float mHeightPercent = 1;
    public String url;
    public int state = -1;

    public VBrowserView(Context context) {
        super(context);
        init();
    }

    public VBrowserView(Context context, AttributeSet attr) {
        super(context, attr);
        init();
    }

    public VBrowserView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        init();
    }

    public VBrowserView(Context context, ContentItem.PlaybackItemData.Position position) {
        super(context);
        mPosition = position;
        init();
    }

    /**
     * Only pages whose URL contains the fixed video-widget host get the synthetic centre click.
     */
    private void autoplayVideo() {
        if (url.contains("videowidget.example"))
            emulateClick();
    }

    /**
     * Calls the page's setData with the JSON text and then the corrected local and UTC times in
     * whole seconds; for example, 12,345,678 ms becomes 12345. The call is posted to the main
     * looper because updateData(long) reaches here from a background thread, and WebView methods
     * must run on the UI thread.
     */
    private void callData(final String data) {
        if (data != null) {
            runUiThread(() -> evaluateJavascript("javascript:(function() {setData(" + data + ", " + CorrectTime.get().getMillis() / 1000 + " , " + CorrectTime.getUtc().getMillis() / 1000 + ");})()", null));
        }
    }

    // Replaces objects holding a numeric "$playback-data" id with the data the package service has for that id.
    private void dfs(JsonElement jsonElement) {
        if (jsonElement == null) {
            return;
        }

        if (jsonElement.isJsonObject()) {
            JsonObject jsonObject = jsonElement.getAsJsonObject();

            Iterator<Map.Entry<String, JsonElement>> iterator = jsonObject.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, JsonElement> entry = iterator.next();
                JsonElement value = entry.getValue();

                // A child object with a primitive "$playback-data" is never descended into. If
                // that primitive is a number, the member is replaced; otherwise it stays as it is.
                if (value != null) {
                    if (value.isJsonObject()) {
                        JsonObject objValue = value.getAsJsonObject();
                        JsonElement resultId = objValue.get(PLAYBACK_DATA);
                        if (resultId != null && resultId.isJsonPrimitive()) {
                            JsonPrimitive primitiveElement = resultId.getAsJsonPrimitive();
                            if (primitiveElement.isNumber()) {
                                long id = primitiveElement.getAsNumber().longValue();
                                // Adding under an existing key replaces its value, so the member
                                // keeps its name. The id is truncated to a long, so 3.7 looks up
                                // id 3.
                                jsonObject.add(entry.getKey(), packageService.getDataById(id));
                            }
                            continue;
                        }
                    }

                    dfs(value);
                }
            }

        } else if (jsonElement.isJsonArray()) {
            // index follows the loop position so that set can swap the current element in place.
            int index = -1;
            JsonArray jsonArray = jsonElement.getAsJsonArray();
            for (JsonElement item : jsonArray) {
                index++;
                if (item.isJsonObject()) {
                    JsonObject objValue = item.getAsJsonObject();
                    JsonElement result = objValue.get(PLAYBACK_DATA);
                    if (result != null && result.isJsonPrimitive()) {
                        JsonPrimitive primitiveElement = result.getAsJsonPrimitive();
                        if (primitiveElement.isNumber()) {
                            long id = primitiveElement.getAsNumber().longValue();
                            jsonArray.set(index, packageService.getDataById(id));
                        }
                    } else {
                        dfs(objValue);
                    }
                } else {
                    dfs(item);
                }
            }
        }
    }

    /**
     * Taps the view centre with a DOWN and then an UP event, both with the same down time and an
     * event time 100 ms later. For example, an 800x600 view is tapped at 400,300.
     */
    private void emulateClick() {
        int x = getWidth() / 2;
        int y = getHeight() / 2;

        long downTime = SystemClock.uptimeMillis();
        long eventTime = downTime + 100;

        MotionEvent motionEvent = MotionEvent.obtain(
                downTime,
                eventTime,
                MotionEvent.ACTION_DOWN,
                x,
                y,
                0
        );
        dispatchTouchEvent(motionEvent);

        motionEvent = MotionEvent.obtain(
                downTime,
                eventTime,
                MotionEvent.ACTION_UP,
                x,
                y,
                0
        );
        dispatchTouchEvent(motionEvent);
    }

    private class JavaScriptInterface {

        /**
         * Called from window.logSensorValue on a WebView background thread, not the UI thread.
         * Each call logs the triple and stores one SensorValueEntity, whose constructor takes
         * value before key.
         */
        @JavascriptInterface
        public void send(String sensor, String key, String value) {
            Log.println(DEBUG, VBrowserView.class, "%s %s %s", sensor, key, value);
            journal.add(new SensorValueEntity(sensor, value, key));
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        // Injection comes first because the bridge and dfs use journal and packageService.
        MainApplication.getInstance().getAppComponent().inject(this);
        mHandler = new Handler();
        setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // In the layout editor only the layout params are set, and the WebView setup below is
        // skipped.
        if (isInEditMode()) {
            return;
        }
        setBackgroundColor(Color.TRANSPARENT);
        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);
        addJavascriptInterface(new JavaScriptInterface(), JAVASCRIPT_OBJ);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        setFocusableInTouchMode(false);
        setScrollbarFadingEnabled(true);
        setScrollBarStyle(SCROLLBARS_OUTSIDE_OVERLAY);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        // Returning true marks console messages as handled, so page console output is not passed
        // on.
        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage cmsg) {
                return true;
            }
        });
        setWebViewClient(new WebViewClient() {
            // Set when a navigation is taken over before the current load finishes. The next
            // onPageFinished is then ignored, and the one after it runs the load-finished steps.
            boolean skipNextPageFinish;
            @Override
            public void onPageFinished(WebView view, String url) {
                if (skipNextPageFinish){
                    skipNextPageFinish = false;
                } else {
                    // state is set first so play() can act. Then come the click, the logging hook
                    // and the data push, so the page's setData is only called after the page has
                    // loaded.
                    state = LOADED_STATE;
                    preloadPlay();
                    injectJavaScriptFunction();
                    updateData();
                }
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                // HTTP auth is answered for one fixed host only. Requests from any other host get
                // no response from this handler.
                if ("broadcast.lottery.example".equals(host)){
                    handler.proceed("<USERNAME>", "<PASSWORD>");
                }
            }

            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (state != LOADED_STATE) skipNextPageFinish = true;
                reloadUrl(request.getUrl().toString());
                return true;
            }
            // Same handling for the older callback, which is used before Lollipop.
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (state != LOADED_STATE) skipNextPageFinish = true;
                reloadUrl(url);
                return true;
            }
        });
    }

    /**
     * Defines window.logSensorValue so page scripts can report values without knowing the bridge
     * name.
     */
    private void injectJavaScriptFunction() {
        evaluateJavascript("javascript: window.logSensorValue = function(sensor, key, value) { javascript_obj.send(sensor, key, value) }", null);
    }

    /**
     * Nothing happens while the view is hidden (alpha 0). If the view is hidden 5 seconds after
     * the click, isPlay is reset and the click is sent again.
     */
    private void preloadPlay(){
        runUiThread(() -> {
            if (!isPlay) {
                if (getAlpha() == 0)
                    return;

                autoplayVideo();
                isPlay = true;
                mHandler.postDelayed(() -> {
                    if (getAlpha() == 0) {
                        isPlay = false;
                        autoplayVideo();
                    }
                }, 5000);
            }
        });
    }

    /**
     * Bypasses the overridden loadUrl so that redirects keep the stored url and state.
     */
    private void reloadUrl(String url) {
        super.loadUrl(url);
    }

    /**
     * Creates a new main-looper Handler on each call, so the runnable runs later even when the
     * caller is already on the UI thread.
     */
    private void runUiThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Works on a deep copy, so the replacements made by dfs never change the stored DataInfo and
     * each push starts again from the original references.
     */
    private void updateData() {
        DataInfo dataInfo = mDataInfo;
        if (dataInfo == null){
            return;
        }
        JsonElement data = GsonUtils.deepCopy(dataInfo.data);
        if (data == null)
            return;
        // dfs replaces only members or elements inside a container, never the element it is given.
        // Wrapping the data under "d" lets a top-level reference be resolved too.
        JsonObject jobj = new JsonObject();
        jobj.add("d", data);
        dfs(jobj);
        // toString gives compact JSON text, which is spliced into the script as a literal
        // argument.
        callData(jobj.get("d").toString());
    }

    /**
     * null matches only null. Otherwise the two count as equal when their hash codes match.
     */
    public boolean equalsData(DataInfo dataInfo) {
        if (mDataInfo == null) {
            return dataInfo == null;
        }

        if (dataInfo == null || dataInfo.hashCode() != mDataInfo.hashCode()) {
            return false;
        }

        return true;
    }

    public boolean equalsPosition(ContentItem.PlaybackItemData.Position position) {
        return position == null ? mPosition == null : position.equals(mPosition);
    }

    /**
     * Only the parent's width and height are used, not its left and top, and ceil rounds each part
     * up. For example, in a 1920x1080 parent with fractions 0.5, 0.25, 0.5 and 0.5, the bounds are
     * 960,270 to 1920,810.
     */
    public void layoutWidget(int left, int top, int right, int bottom) {
        int widgetLeft = (int) Math.ceil((right - left) * mLeftPercent);
        int widgetTop = (int) Math.ceil((bottom - top) * mTopPercent);
        int widgetRight = widgetLeft + (int) Math.ceil((right - left) * mWidthPercent);
        int widgetBottom = widgetTop + (int) Math.ceil((bottom - top) * mHeightPercent);

        layout(widgetLeft, widgetTop, widgetRight, widgetBottom);
    }

    /**
     * The page is blanked and paused while the clients and the bridge are still attached. They are
     * detached before the WebView itself is destroyed.
     */
    @Override
    public void destroy() {
        clearHistory();
        clearCache(true);
        loadUrl("about:blank");
        onPause();
        removeAllViews();
        removeJavascriptInterface(JAVASCRIPT_OBJ);
        setWebViewClient(null);
        setWebChromeClient(null);
        destroyDrawingCache();
        super.destroy();
    }

    @Override
    public void loadUrl(String url) {
        // Marks the load as pending and records url, which autoplayVideo and WidgetsView's
        // matching read.
        state = LOAD_STATE;
        this.url = url;
        super.loadUrl(url);
    }

    public void play() {
        // Acts only after the page has loaded and before any click has been sent.
        if (!isPlay && state == LOADED_STATE) {
            isPlay = true;
            autoplayVideo();
        }
    }

    public void setData(DataInfo data) {
        mDataInfo = data;
    }

    @Override
    public void setPercentPosition(float leftPercent, float topPercent, float widthPercent, float heightPercent) {
        mLeftPercent = leftPercent;
        mTopPercent = topPercent;
        mWidthPercent = widthPercent;
        mHeightPercent = heightPercent;
    }

    public void stop() {
        // Sends the centre click again only if one was sent before.
        if (isPlay) {
            isPlay = false;
            autoplayVideo();
        }
    }

    public void updateData(long dataId){
        // Ignored until a page has been committed (getOriginalUrl is non-null). The data is
        // rebuilt on a new thread, and only when the current DataInfo reports the id through
        // exist.
        if (mDataInfo == null || getOriginalUrl() == null){
            return;
        }
        new Thread(() -> {
            DataInfo dataInfo = mDataInfo;
            if (dataInfo == null){
                return;
            }
            if (dataInfo.exist(dataId)){
                updateData();
            }
        }).start();
    }
}
