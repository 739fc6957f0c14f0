/*
 * Checks that a line written through Log.println reaches the day's log file under the internal
 * folder. The custom application class chooses a temporary storage before MainApplication.onCreate
 * runs and records a folder named "internal" beside it. The test then polls that folder's
 * logs/yyyy-MM-dd.log, dated by CorrectTime, until the formatted INFO line appears.
 */
package com.elvivik.visioboxplayer.components.log.providers;

import static org.junit.Assert.assertTrue;

import com.elvivik.visioboxplayer.CorrectTime;
import com.elvivik.visioboxplayer.Device;
import com.elvivik.visioboxplayer.MainApplication;
import com.elvivik.visioboxplayer.components.log.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = FileLogProviderTest.StartedWithStorage.class)
public class FileLogProviderTest {

    /** A device started after the storage was chosen, so MainApplication's FileLogProvider has its folder. */
    public static class StartedWithStorage extends MainApplication {
        static File internal;

        @Override
        public void onCreate() {
            try {
                // The internal folder is the sibling named "internal" of the folder chooseStorage
                // returns, and it must be known before super.onCreate runs.
                internal = new File(Device.chooseStorage(Files.createTempDirectory("device").toFile()).getParentFile(), "internal");
            } catch (IOException e) {
                // A failure to create the temporary directory stops application start, so internal
                // is never left null.
                throw new IllegalStateException(e);
            }
            super.onCreate();
        }
    }

    @Test
    public void logLineLandsInTheDaysFileUnderLogs() {
        // The assertion expects level 4 to be written as INFO, and expects the "%d" format to be
        // applied to 42.
        Log.println(4, FileLogProviderTest.class, "written at %d", 42);
        File day = new File(StartedWithStorage.internal, "logs/" + CorrectTime.get().toString("yyyy-MM-dd") + ".log");
        // The line may reach the file later than println returns, so the read is retried for up to
        // 5000 ms.
        assertTrue(Device.waitFor(5000, () -> read(day).contains("|INFO|written at 42\n")));
    }

    private static String read(File file) {
        try {
            // A missing or unreadable file counts as empty text, so the polled condition stays
            // false until the line is written.
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        } catch (IOException e) {
            return "";
        }
    }
}
