/*
 * Robolectric tests that feed SemetrixReceiver broadcasts of detected persons and check two
 * results: FaceAudience's current audience and the faces FaceHistory records for the current
 * playback. broadcast() wraps the person objects as {"persons":[...]} and idles the main looper,
 * so the receiver has run before any assertion. audience() turns each person into gender plus age
 * and sorts the list, so the broadcast order does not matter.
 */
package com.elvivik.visioboxplayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.elvivik.visioboxplayer.data.dao.PlaybackEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class SemetrixReceiverTest {
    private static void broadcast(String persons) {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent().setClass(app, SemetrixReceiver.class)
                .putExtra("persons", "{\"persons\":[" + persons + "]}"));
        // Idling the main looper delivers the broadcast before the caller reads the audience.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> audience() {
        return Arrays.stream(FaceAudience.Companion.getInstance().getAudience())
                .map(a -> a.gender + a.age).sorted().collect(Collectors.toList());
    }

    @Test
    public void broadcastPersonsReachTheAudienceAndThePlaybackHistory() {
        PlaybackEntity playback = new PlaybackEntity(1, 2, 3);
        // The playback set here is the one whose history collects the faces seen afterwards.
        FaceHistory.Companion.getInstance().setItem(playback);

        broadcast("{\"id\":1,\"gender\":\"male\",\"age\":\"young\"},{\"id\":2,\"gender\":\"female\",\"age\":\"kids\"}");
        // As traced by this assertion, male/young becomes M25 and female/kids becomes F10.
        assertEquals(List.of("F10", "M25"), audience());

        // who has left is no longer in the audience, but stays in the playback's history
        broadcast("{\"id\":2,\"gender\":\"female\",\"age\":\"kids\"},{\"id\":3,\"gender\":\"female\",\"age\":\"senior\"}");
        assertEquals(List.of("F10", "F60"), audience());

        // After updateStats, the playback's local faces hold every person seen while it was
        // current, including person 1, who left the audience.
        FaceHistory.Companion.getInstance().updateStats(playback);
        assertEquals(List.of("F10", "F60", "M25"), playback.getLocalFaces().stream()
                .map(f -> f.getGender() + f.getAge()).sorted().collect(Collectors.toList()));
    }
}
