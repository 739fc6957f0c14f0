/*
 * Runs the whole app on a device activated against a backend stub that serves a widget package,
 * then sends stream messages through the stub. A "data" message for id 1 must update the data in
 * DefaultPackageService, in the DataEntity table, and in the JavaScript last evaluated by a
 * VBrowserView in the activity's view tree. An "external" message "start" must make trigger 2
 * play, which shows up as a row in the playback table. Playback is judged from those stored rows
 * rather than from the logs.
 */
package com.elvivik.visioboxplayer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import com.elvivik.visioboxplayer.AppActivity;
import com.elvivik.visioboxplayer.Device;
import com.elvivik.visioboxplayer.MainApplication;
import com.elvivik.visioboxplayer.components.views.VBrowserView;
import com.elvivik.visioboxplayer.data.dao.PlaybackEntity;
import com.elvivik.visioboxplayer.stub.BackendStub;
import com.google.gson.JsonElement;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class StreamDataServiceTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private BackendStub mBackend;

    @After
    public void tearDown() throws Exception {
        Device.releaseExit();
        if (mBackend != null) mBackend.close();
    }

    private static boolean played(int triggerId) {
        // A trigger counts as played once any stored playback row carries its id.
        for (PlaybackEntity row : MainApplication.getInstance().getDaoSession().getPlaybackEntityDao().loadAll()) {
            if (row.getTrigger_id() == triggerId) return true;
        }
        return false;
    }

    /** Whether a widget view of the tree was handed data holding the text (setData in its page). */
    private static boolean widgetGot(View view, String text) {
        if (view instanceof VBrowserView) {
            // The view's Robolectric shadow keeps the most recent script evaluated in it, where
            // setData would appear.
            String js = shadowOf((VBrowserView) view).getLastEvaluatedJavascript();
            return js != null && js.contains(text);
        }
        // Searches the children depth-first and returns at the first widget that received the
        // text.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (widgetGot(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void streamMessagesUpdateWidgetDataAndStartTheExternalPlaylist() throws Exception {
        // the widget alone: the schedule (trigger 1) and the external trigger (2, "start" on /stream/external) play it
        File content = folder.newFolder("content");
        // The widget archive must sit in the stub's content folder so the stub can serve it.
        Files.copy(Paths.get("stubs/server/content/widget.zip"), new File(content, "widget.zip").toPath());
        BackendStub.Options options = new BackendStub.Options();
        options.port = 0;
        options.updatePort = -1;
        options.vast = false;
        options.htmlSeconds = 1;
        mBackend = new BackendStub(content, "1234", options).start();
        Device.trapExit();
        Device.chooseStorage(folder.newFolder("card"));
        Device.activate(mBackend);

        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Up to 20000 ms are allowed for the schedule trigger to play after the first sync.
        assertTrue(Device.waitFor(20000, () -> played(1)));

        // The message names data id 1 with a new "text" value.
        mBackend.streamMessage("data", "{\"id\": 1, \"data\": {\"text\": \"streamed\"}}");
        DefaultPackageService service = DefaultPackageService.getInstance();
        assertTrue(Device.waitFor(10000, () -> {
            JsonElement data = service.getDataById(1);
            // The widget receives the new value wrapped under "content", while the table keeps
            // only the inner object, as the next assertion checks.
            return data != null && data.toString().contains("streamed")
                    && widgetGot(activity.getWindow().getDecorView(), "{\"content\":{\"text\":\"streamed\"}}");
        }));
        assertEquals("{\"text\":\"streamed\"}", MainApplication.getInstance().getDaoSession().getDataEntityDao().load(1L).getData());

        // Trigger 2 has not played before the message, so its later playback is caused by the
        // message.
        assertTrue(!played(2));
        mBackend.streamMessage("external", "start");
        assertTrue(Device.waitFor(10000, () -> played(2)));
    }
}
