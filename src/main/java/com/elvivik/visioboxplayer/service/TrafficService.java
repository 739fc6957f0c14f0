/*
 * Samples the device-wide byte totals from TrafficStats once a minute on a single background
 * thread and adds the growth since the last sample to per-day counters. Preferences hold the last
 * totals, the day's sums and the next reset time, so the counts carry over across process
 * restarts. start() and stop() are synchronized and can be called again safely. stop() cancels
 * later samples but lets a running one finish, and the executor thread stays available for the
 * next start().
 */
package com.elvivik.visioboxplayer.service;

import static android.util.Log.DEBUG;
import static android.util.Log.INFO;
import static android.util.Log.WARN;

import android.net.TrafficStats;

import com.elvivik.visioboxplayer.MainApplication;
import com.elvivik.visioboxplayer.components.log.Log;

import org.joda.time.DateTime;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Counts the device's received and sent bytes per day in the stats.traffic.* preferences; the
 * day's counters restart at the next midnight.
 */
@Singleton
public class TrafficService {
    private final MainApplication mApp;
    private final ScheduledExecutorService mSchedeleExecutor = Executors.newScheduledThreadPool(1);
    private ScheduledFuture<?> mFuture;

    @Inject
    public TrafficService() {
        mApp = MainApplication.getInstance();
        mApp.getAppComponent().inject(this);
    }

    private void update() {
        final long rx = TrafficStats.getTotalRxBytes();
        final long tx = TrafficStats.getTotalTxBytes();
        // UNSUPPORTED (-1) means the totals cannot be read, so the sample is skipped and every
        // stored value is left as it was.
        if (rx == TrafficStats.UNSUPPORTED || tx == TrafficStats.UNSUPPORTED) {
            return;
        }

        long rxDay = mApp.getPreferencesLong(MainApplication.PREFERENCES_KEY_STATS_TRAFFIC_RXBYTESFORDAY);
        long txDay = mApp.getPreferencesLong(MainApplication.PREFERENCES_KEY_STATS_TRAFFIC_TXBYTESFORDAY);
        final long now = System.currentTimeMillis();
        // Once the stored reset time has passed, the day's sums start again from zero and the next
        // reset is set to the coming midnight in the default time zone. A sample at 23:59, for
        // example, sets it about one minute ahead.
        if (now >= mApp.getPreferencesLong(MainApplication.PREFERENCES_KEY_STATS_TRAFFIC_NEXTCLEARTIME)) {
            rxDay = 0;
            txDay = 0;
            mApp.setPreferencesLong(MainApplication.PREFERENCES_KEY_STATS_TRAFFIC_NEXTCLEARTIME,
                    new DateTime(now).plusDays(1).withTimeAtStartOfDay().getMillis());
        }

        // The totals restart from zero at boot, so a total below the last one is all new traffic.
        final long lastRx = mApp.getPreferencesLong(MainApplication.PREFERENCES_KEY_STATS_TRAFFIC_LASTRXBYTES);
        final long lastTx = mApp.getPreferencesLong(MainApplication.PREFERENCES_KEY_STATS_TRAFFIC_LASTTXBYTES);
        // Example: with a last total of 5000 and a current total of 7000, 2000 bytes are added.
        // After a reboot a total of 300 is below 5000, so all 300 bytes are added.
        rxDay += rx >= lastRx ? rx - lastRx : rx;
        txDay += tx >= lastTx ? tx - lastTx : tx;

        // The raw totals are saved as the new baseline even on a reset sample, so the next minute
        // counts only its own traffic.
        mApp.setPreferencesLong(MainApplication.PREFERENCES_KEY_STATS_TRAFFIC_LASTRXBYTES, rx);
        mApp.setPreferencesLong(MainApplication.PREFERENCES_KEY_STATS_TRAFFIC_LASTTXBYTES, tx);
        mApp.setPreferencesLong(MainApplication.PREFERENCES_KEY_STATS_TRAFFIC_RXBYTESFORDAY, rxDay);
        mApp.setPreferencesLong(MainApplication.PREFERENCES_KEY_STATS_TRAFFIC_TXBYTESFORDAY, txDay);
        Log.println(DEBUG, TrafficService.class, "Traffic for day: rx %d, tx %d", rxDay, txDay);
    }

    public synchronized void start() {
        // A second start() while running does nothing, so samples never run twice as often.
        if (mFuture != null) return;

        Log.println(INFO, TrafficService.class, "Start traffic service");
        mFuture = mSchedeleExecutor.scheduleWithFixedDelay(() -> {
            // an exception would cancel the later runs
            try {
                update();
            } catch (Exception e) {
                Log.println(WARN, TrafficService.class, "Traffic stats failed: %s", e);
            }
        }, 0, 1, TimeUnit.MINUTES);
    }

    public synchronized void stop() {
        if (mFuture != null) {
            // cancel(false) lets an update that is already running finish, so its preference
            // writes are not cut off halfway.
            mFuture.cancel(false);
            mFuture = null;
        }
    }
}
