/*
 * Tests the Journal's batching. Entities added through it are stored via the DAO. next() returns
 * one batch with per-type quotas, where room a type leaves unused passes to the next type.
 * remove() then deletes what that batch held, including the faces attached to playbacks, and the
 * following next() returns only what is left.
 */
package com.elvivik.visioboxplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elvivik.visioboxplayer.data.dao.DaoSession;
import com.elvivik.visioboxplayer.data.dao.FaceEntity;
import com.elvivik.visioboxplayer.data.dao.PlaybackEntity;
import com.elvivik.visioboxplayer.data.dao.SensorValueEntity;
import com.elvivik.visioboxplayer.data.dao.StartEntity;
import com.elvivik.visioboxplayer.data.dao.SynchronizeEntity;
import com.elvivik.visioboxplayer.data.types.journals.BaseJournal;
import com.elvivik.visioboxplayer.data.types.journals.DeviceDataJournal;
import com.elvivik.visioboxplayer.data.types.journals.PlaybackItemJournal;
import com.elvivik.visioboxplayer.data.types.journals.SensorValueJournal;
import com.elvivik.visioboxplayer.data.types.journals.StartJournal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class JournalTest {

    /** The journal the component injects (into MainActivity, as the app gets it). */
    private static Journal componentJournal() {
        // The bare MainActivity serves only as an injection target, so the Journal is wired
        // exactly as the app's own.
        MainActivity holder = new MainActivity();
        MainApplication.getInstance().getAppComponent().inject(holder);
        return holder.journal;
    }

    private static <T> List<T> of(List<BaseJournal<?>> journals, Class<T> type) {
        // Keeps the journals of one type, cast to it.
        return journals.stream().filter(type::isInstance).map(type::cast).collect(Collectors.toList());
    }

    private static Set<Integer> syncIds(List<BaseJournal<?>> journals) {
        // Ids of the sync journals, used to check that no sync appears in two batches.
        return of(journals, DeviceDataJournal.class).stream().map(j -> j.data.id).collect(Collectors.toSet());
    }

    @Test
    public void quotasCarryUnusedCapacityAndRemoveDeletesWhatWasSent() {
        Journal journal = componentJournal();
        DaoSession dao = MainApplication.getInstance().getDaoSession();
        // 3 starts leave 7 of their 10 to the 20 syncs; 25 sensor values leave 5 of their 30 to the 60 playbacks
        for (int i = 0; i < 3; i++) journal.add(new StartEntity());
        for (int i = 0; i < 20; i++) journal.add(new SynchronizeEntity(i));
        for (int i = 0; i < 25; i++) journal.add(new SensorValueEntity("sensor", "value" + i, "key" + i));
        for (int i = 0; i < 60; i++) {
            PlaybackEntity playback = new PlaybackEntity(i, 100 + i, 200 + i);
            if (i == 0) {
                playback.setFaces(Arrays.asList(new FaceEntity(null, 0, 25, "male"), new FaceEntity(null, 0, 40, "female")));
            }
            journal.add(playback);
        }
        // Adds are written asynchronously, so the test waits until every count, including the two
        // faces on the first playback, is in the database.
        assertTrue(Device.waitFor(10000, () -> dao.getStartEntityDao().count() == 3
                && dao.getSynchronizeEntityDao().count() == 20 && dao.getSensorValueEntityDao().count() == 25
                && dao.getPlaybackEntityDao().count() == 60 && dao.getFaceEntityDao().count() == 2));

        List<BaseJournal<?>> first = journal.next();
        assertEquals(3, of(first, StartJournal.class).size());
        // 17 syncs are 10 of their own plus the 7 that starts left. Likewise, 55 playbacks are 50
        // plus the 5 that sensor values left.
        assertEquals(17, of(first, DeviceDataJournal.class).size());
        assertEquals(25, of(first, SensorValueJournal.class).size());
        assertEquals(55, of(first, PlaybackItemJournal.class).size());
        for (SensorValueJournal sensor : of(first, SensorValueJournal.class)) {
            // Key and value share the index i, so turning "key" into "value" checks that each
            // sensor row kept its pair.
            assertEquals(sensor.data.key.replace("key", "value"), sensor.data.value);
        }
        PlaybackItemJournal.Data watched = of(first, PlaybackItemJournal.class).stream()
                .map(j -> j.data).filter(d -> d.device_data_id == 0).findFirst().get();
        assertEquals(100, watched.trigger_id);
        assertEquals(200, watched.playback_item_id);
        // ots equals the number of faces attached, here 2.
        assertEquals(2, watched.measurements.ots);
        Set<String> audience = Arrays.stream(watched.measurements.audience).map(a -> a.age + a.gender)
                .collect(Collectors.toSet());
        assertEquals(new HashSet<>(Arrays.asList("25male", "40female")), audience);

        journal.remove();
        // Removing the sent playback 0 also deletes its faces.
        assertEquals(0, dao.getFaceEntityDao().count());
        List<BaseJournal<?>> second = journal.next();
        int[] counts = {of(second, StartJournal.class).size(), of(second, DeviceDataJournal.class).size(),
                of(second, SensorValueJournal.class).size(), of(second, PlaybackItemJournal.class).size()};
        // The second batch holds only what is left: 20 - 17 = 3 syncs and 60 - 55 = 5 playbacks.
        assertArrayEquals(new int[]{0, 3, 0, 5}, counts);
        Set<Integer> sent = syncIds(first);
        // No sync id may appear in both batches.
        sent.retainAll(syncIds(second));
        assertTrue(sent.isEmpty());
        Set<Integer> played = of(first, PlaybackItemJournal.class).stream().map(j -> j.data.device_data_id).collect(Collectors.toSet());
        assertTrue(of(second, PlaybackItemJournal.class).stream().noneMatch(j -> played.contains(j.data.device_data_id)));

        journal.remove();
        // After the second remove nothing is left, so the next batch is empty.
        assertTrue(journal.next().isEmpty());
        assertEquals(0, dao.getSynchronizeEntityDao().count() + dao.getPlaybackEntityDao().count());
    }
}
