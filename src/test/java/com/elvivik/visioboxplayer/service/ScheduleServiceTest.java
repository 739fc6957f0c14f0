/*
 * Verifies reboot scheduling in the ScheduleService injected into BackgroundService. A
 * SecurityManager records every command the process tries to execute and refuses it. The periodic
 * tick that start() queued is taken by reflection from the private executor and run by hand. With
 * a reboot time half an hour away nothing is executed. With one at the current minute, exactly one
 * "su" execution is attempted and its refusal is logged.
 */
package com.elvivik.visioboxplayer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elvivik.visioboxplayer.CorrectTime;
import com.elvivik.visioboxplayer.MainApplication;
import com.elvivik.visioboxplayer.data.responses.SyncResponse;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.RunnableScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ScheduleServiceTest {
    /** Commands the app executes; this device refuses them all (it has no su). */
    private final List<String> mExecs = new CopyOnWriteArrayList<>();

    @After
    public void tearDown() {
        // Removes the recording manager so that later tests can execute commands again.
        System.setSecurityManager(null);
    }

    private static SyncResponse.Settings rebootAt(DateTime... times) {
        SyncResponse.Settings settings = new SyncResponse.Settings();
        // One schedule entry per time given, keeping only its hour and minute.
        settings.reboot_schedule = new SyncResponse.Settings.RebootSchedule[times.length];
        for (int i = 0; i < times.length; i++) {
            settings.reboot_schedule[i] = new SyncResponse.Settings.RebootSchedule();
            settings.reboot_schedule[i].hour = times[i].getHourOfDay();
            settings.reboot_schedule[i].minute = times[i].getMinuteOfHour();
        }
        return settings;
    }

    @Test
    public void scheduledMinuteTriggersTheSuRebootWhoseFailureIsLogged() throws Exception {
        // The empty checkPermission allows everything else, including the reflection below and the
        // reset in tearDown.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExec(String cmd) {
                mExecs.add(cmd);
                // This message is the text the log assertion expects after "Problem reboot
                // device:".
                throw new SecurityException("no su on this device");
            }
        });
        BackgroundService service = new BackgroundService();
        MainApplication.getInstance().getAppComponent().inject(service);
        ScheduleService schedule = service.scheduleService;
        schedule.start();
        // the minute tick start() scheduled, run now
        Field field = ScheduleService.class.getDeclaredField("schedeleExecutor");
        field.setAccessible(true);
        // The head of the executor's queue is the tick that start() scheduled; it must be periodic
        // and due within 60 seconds.
        RunnableScheduledFuture<?> tick = (RunnableScheduledFuture<?>) ((ScheduledThreadPoolExecutor) field.get(schedule)).getQueue().peek();
        assertTrue(tick.isPeriodic() && tick.getDelay(TimeUnit.SECONDS) <= 60);

        DateTime now = CorrectTime.get();
        schedule.setSettings(rebootAt(now.plusMinutes(30)));
        // Running the tick on the test thread makes its outcome visible as soon as run returns.
        tick.run();
        assertTrue(mExecs.isEmpty());

        // Only the middle entry matches the current hour and minute, and the assertion expects a
        // single exec from it, not one per entry.
        schedule.setSettings(rebootAt(now.plusHours(2), now, now.plusMinutes(1)));
        tick.run();
        assertEquals(List.of("su"), mExecs);
        // The failure text follows a newline and a tab in the logged message.
        assertTrue(ShadowLog.getLogsForTag("ScheduleService").stream()
                .anyMatch(l -> l.msg.equals("Problem reboot device:\n\tno su on this device")));
    }
}
