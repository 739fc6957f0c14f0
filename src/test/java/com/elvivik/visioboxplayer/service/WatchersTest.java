/*
 * Checks two background watchers built by injecting a fresh BackgroundService. The memory test
 * fakes the ActivityManager memory info and advances the main looper's clock: with plenty free
 * nothing happens, while low free memory makes the watcher restart the app, seen as a
 * Device.Restart thrown out of the looper while exits are trapped. The traffic test seeds the
 * day's counters and the last device totals in shared preferences, sets new totals, and checks how
 * the traffic service adds the difference to the day's counters.
 */
package com.elvivik.visioboxplayer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.SharedPreferences;
import android.os.Looper;

import com.elvivik.visioboxplayer.Device;
import com.elvivik.visioboxplayer.MainApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTrafficStats;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WatchersTest {
    private final MainApplication mApp = MainApplication.getInstance();

    @After
    public void tearDown() {
        Device.releaseExit();
    }

    private BackgroundService services() {
        BackgroundService service = new BackgroundService();
        mApp.getAppComponent().inject(service);
        return service;
    }

    private void memory(long availMb) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // Megabytes become bytes by shifting 20 bits, so 1024 gives 1 GiB; the threshold is 100 MB
        // and the total 2 GB.
        info.availMem = availMb << 20;
        info.threshold = 100L << 20;
        info.totalMem = 2L << 30;
        shadowOf(mApp.getSystemService(ActivityManager.class)).setMemoryInfo(info);
    }

    @Test
    public void memoryWatcherRestartsTheAppWhenMemoryRunsLow() {
        Device.trapExit();
        memory(1024);
        services().memoryWatcher.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        // Five minutes of looper time with 1024 MB free must bring no restart.
        assertEquals(0, Device.restarts);

        // below the threshold plus 70 MB
        memory(160);
        // 160 MB is below 100 + 70 = 170 MB, so within two looper minutes the watcher's restart
        // throws Device.Restart out of idleFor; reaching fail means it never came.
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
            fail("no restart");
        } catch (Device.Restart expected) {
            assertEquals(1, Device.restarts);
        }
    }

    @Test
    public void trafficServiceAddsTheTrafficToTheDaysCounters() {
        SharedPreferences prefs = mApp.getSharedPreferences();
        // The next clear time lies an hour ahead, so the day's counters are not reset during the
        // test.
        prefs.edit().putLong(MainApplication.PREFERENCES_KEY_STATS_TRAFFIC_NEXTCLEARTIME, System.currentTimeMillis() + 3600_000)
                .putLong(MainApplication.PREFERENCES_KEY_STATS_TRAFFIC_RXBYTESFORDAY, 50)
                .putLong(MainApplication.PREFERENCES_KEY_STATS_TRAFFIC_TXBYTESFORDAY, 60)
                .putLong(MainApplication.PREFERENCES_KEY_STATS_TRAFFIC_LASTRXBYTES, 400)
                // the device rebooted since: its total restarted below the last one
                .putLong(MainApplication.PREFERENCES_KEY_STATS_TRAFFIC_LASTTXBYTES, 900).commit();
        // Rx grew from 400 to 1000, adding 600 to the day's 50 for 650; tx fell from 900 to 500,
        // so all 500 count as new and the day's 60 becomes 560.
        ShadowTrafficStats.setTotalRxBytes(1000);
        ShadowTrafficStats.setTotalTxBytes(500);

        services().trafficService.start();
        // the day's tx counter is the last value that an update writes
        assertTrue(Device.waitFor(5000, () -> prefs.getLong(MainApplication.PREFERENCES_KEY_STATS_TRAFFIC_TXBYTESFORDAY, 0) != 60));
        assertEquals(1000, prefs.getLong(MainApplication.PREFERENCES_KEY_STATS_TRAFFIC_LASTRXBYTES, 0));
        assertEquals(650, prefs.getLong(MainApplication.PREFERENCES_KEY_STATS_TRAFFIC_RXBYTESFORDAY, 0));
        assertEquals(560, prefs.getLong(MainApplication.PREFERENCES_KEY_STATS_TRAFFIC_TXBYTESFORDAY, 0));
        assertEquals(500, prefs.getLong(MainApplication.PREFERENCES_KEY_STATS_TRAFFIC_LASTTXBYTES, 0));
    }
}
