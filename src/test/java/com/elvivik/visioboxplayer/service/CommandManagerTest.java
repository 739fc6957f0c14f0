/*
 * Exercises the CommandManager that injection gives a BackgroundService, reading which commands
 * started from the SyncCommand and ScreenshotCommand logs. Only one sync may run at a time. Of the
 * syncs held back meanwhile, only the newest runs once the first ends, and ids that have already
 * run are skipped. A screenshot command that fails still frees its type, so the next screenshot
 * starts at once. endSync does by hand the two steps a sync performs at its end.
 */
package com.elvivik.visioboxplayer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elvivik.visioboxplayer.Config;
import com.elvivik.visioboxplayer.Device;
import com.elvivik.visioboxplayer.MainApplication;
import com.elvivik.visioboxplayer.data.types.commands.Command;
import com.elvivik.visioboxplayer.data.types.commands.CommandScreenshot;
import com.elvivik.visioboxplayer.data.types.commands.CommandSynchronize;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class CommandManagerTest {
    private CommandManager manager;

    @Before
    public void setUp() {
        // no backend answers here, so a sync keeps running until it is ended
        Config.INSTANCE.setEntrypoint("http://127.0.0.1:9");
        BackgroundService service = new BackgroundService();
        MainApplication.getInstance().getAppComponent().inject(service);
        // The manager is taken from the injected requestBuilder, so it is wired the way the app
        // wires it.
        manager = service.requestBuilder.commandManager;
    }

    @After
    public void tearDown() {
        // Cancels after each test so that no sync keeps running into the next one.
        manager.cancel();
    }

    private static Command<?> sync(int id) {
        return new CommandSynchronize(id, new CommandSynchronize.Arguments());
    }

    private static Set<Integer> startedSyncs() {
        Set<Integer> ids = new TreeSet<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SyncCommand")) {
            // 23 is the length of "Start sync command id: ", so the rest of the message parses as
            // the id.
            if (item.msg.startsWith("Start sync command id: ")) ids.add(Integer.valueOf(item.msg.substring(23)));
        }
        return ids;
    }

    private static boolean logged(String tag, String message) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.equals(message));
    }

    /** What a sync does at its end: stops, and frees its type. */
    private void endSync() {
        manager.cancel();
        // Without freeing the "synchronize" type, the next sync would stay held.
        manager.removePriorityCommand("synchronize");
    }

    @Test
    public void oneRunningCommandPerTypeTheNewestHeldRunsNextAndAnIdRunsOnce() {
        // Sync 1 starts, while 2 and 3 are held because a sync is already running.
        manager.execute(new Command[]{sync(1)});
        manager.execute(new Command[]{sync(2)});
        manager.execute(new Command[]{sync(3)});
        assertEquals(Set.of(1), startedSyncs());

        endSync();
        // An empty batch lets the manager start held work: only the newest held sync, 3, runs, so
        // the started set becomes {1, 3} and 2 never starts.
        manager.execute(new Command[0]);
        assertEquals(Set.of(1, 3), startedSyncs());

        endSync();
        // The log is cleared so that only new starts count; ids 1 and 3 have already run, so
        // neither starts again.
        ShadowLog.clear();
        manager.execute(new Command[]{sync(1), sync(3)});
        assertEquals(Set.of(), startedSyncs());

        // a command that fails (Robolectric gives no screen capture) still frees its type, and uploads nothing
        manager.execute(new Command[]{new CommandScreenshot(4, new CommandScreenshot.Arguments())});
        // Waits up to 5000 ms for the failing screenshot to log its end.
        assertTrue(Device.waitFor(5000, () -> logged("ScreenshotCommand", "End take-screenshot command, id: 4")));
        assertTrue(ShadowLog.getLogsForTag("ScreenshotCommand").stream()
                .anyMatch(item -> item.msg.startsWith("Fail take-screenshot command, id 4")));
        // Screenshot 5 starts at once because the failed screenshot 4 freed the type.
        manager.execute(new Command[]{new CommandScreenshot(5, new CommandScreenshot.Arguments())});
        assertTrue(logged("ScreenshotCommand", "Start take-screenshot command, id: 5"));
    }
}
