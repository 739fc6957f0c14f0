/*
 * Tests how the TimeService injected into BackgroundService sets CorrectTime and the saved time in
 * MainApplication. A stub whose clock runs 187 minutes ahead makes start() save the server time.
 * CorrectTime then shows that instant in UTC and in the package timezone, whatever the default
 * zone is. A later package zone is applied when a timezone-changed broadcast arrives. Offline, a
 * saved time far ahead of the device clock is used plus one minute. tearDown restores both default
 * zones and closes the stub.
 */
package com.elvivik.visioboxplayer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.elvivik.visioboxplayer.CorrectTime;
import com.elvivik.visioboxplayer.Device;
import com.elvivik.visioboxplayer.MainApplication;
import com.elvivik.visioboxplayer.stub.BackendStub;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TimeServiceTest {
    /**
     * 187 minutes is not a whole or half hour, so a mere difference between time zones cannot
     * satisfy the checks.
     */
    private static final long SERVER_AHEAD = TimeUnit.MINUTES.toMillis(187);

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final MainApplication mApp = MainApplication.getInstance();
    private BackendStub mBackend;

    private final TimeZone mDeviceZone = TimeZone.getDefault();

    @After
    public void tearDown() throws Exception {
        TimeZone.setDefault(mDeviceZone);
        DateTimeZone.setDefault(DateTimeZone.forTimeZone(mDeviceZone));
        if (mBackend != null) mBackend.close();
    }

    /** The TimeService the component gives BackgroundService. */
    private TimeService timeService(String entrypoint) {
        // commit writes the entrypoint before the service is built and injected.
        mApp.getSharedPreferences().edit().putString(MainApplication.PREFERENCES_KEY_SETTINGS_ENRYPOINT, entrypoint).commit();
        BackgroundService service = new BackgroundService();
        mApp.getAppComponent().inject(service);
        return service.timeService;
    }

    /** Wall-clock fields read as UTC. */
    private static long fields(DateTime time) {
        // Reads the local fields as if they were UTC, so clocks in different zones compare by what
        // they display; for example, 12:00 in Tokyo and 12:00 UTC give the same number.
        return time.toLocalDateTime().toDateTime(DateTimeZone.UTC).getMillis();
    }

    private static boolean shows(DateTime clock, long instant, String zone) {
        // Passes when the displayed times differ by less than 5000 ms.
        return Math.abs(fields(clock) - fields(new DateTime(instant, DateTimeZone.forID(zone)))) < 5000;
    }

    @Test
    public void serverTimeAndTimezoneGiveTheCorrectedClock() throws Exception {
        BackendStub.Options options = new BackendStub.Options();
        options.port = 0;
        options.updatePort = -1;
        options.clockOffsetMillis = SERVER_AHEAD;
        mBackend = new BackendStub(folder.newFolder("content"), "1234", options).start();
        // Asia/Tokyo is the package zone, which CorrectTime.get must follow.
        mApp.setDeviceTimezone("Asia/Tokyo");
        // the device's own zone differs from the package's
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        DateTimeZone.setDefault(DateTimeZone.forID("Europe/Berlin"));
        TimeService timeService = timeService(mBackend.url());

        timeService.start();
        // the server time is saved last
        assertTrue(Device.waitFor(10000, () -> Math.abs(System.currentTimeMillis() + SERVER_AHEAD - mApp.getLastUnix()) < 5000));
        // getUtc shows the corrected instant in UTC, while get shows it in Tokyo and not in the
        // Berlin default zone.
        assertTrue(shows(CorrectTime.getUtc(), System.currentTimeMillis() + SERVER_AHEAD, "UTC"));
        assertTrue(shows(CorrectTime.get(), System.currentTimeMillis() + SERVER_AHEAD, "Asia/Tokyo"));

        // the package's timezone, applied when the device's time zone changes
        timeService.setTimeZone("America/New_York");
        // The broadcast is what makes the new package zone apply, so the result is polled for up
        // to 10000 ms.
        mApp.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        assertTrue(Device.waitFor(10000, () -> shows(CorrectTime.get(), System.currentTimeMillis() + SERVER_AHEAD, "America/New_York")));
        assertEquals("America/New_York", mApp.getDeviceTimezone());
    }

    @Test
    public void deviceClockFarBehindTheSavedTimeIsCorrectedWhileOffline() throws Exception {
        // The saved time is placed 400 days ahead of the device clock.
        long saved = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(400);
        mApp.setLastUnix(saved);
        mApp.setDeviceTimezone("UTC");

        // Nothing listens at this address. The assertions follow start without polling, so the
        // correction happens within start.
        timeService("http://127.0.0.1:1").start(); // no server
        assertTrue(shows(CorrectTime.get(), saved + TimeUnit.MINUTES.toMillis(1), "UTC"));
        // The corrected time, the saved time plus one minute, is also stored back as the last
        // time.
        assertEquals(saved + TimeUnit.MINUTES.toMillis(1), mApp.getLastUnix());
    }
}
