/*
 * Starts BackgroundService against a backend stub, with one stored start journal row and one
 * queued upload-logs command. It then inspects the first three JSON bodies posted to the
 * communicate endpoint. The first carries the journal in ulogs, along with telemetry, and once it
 * is answered the journal rows are gone. The second acknowledges the command's id and the third
 * does not repeat it. The wait also requires a log upload to reach the stub, showing that the
 * queued command ran.
 */
package com.elvivik.visioboxplayer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elvivik.visioboxplayer.Device;
import com.elvivik.visioboxplayer.MainApplication;
import com.elvivik.visioboxplayer.data.dao.StartEntity;
import com.elvivik.visioboxplayer.data.dao.StartEntityDao;
import com.elvivik.visioboxplayer.stub.BackendStub;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.util.List;

/** The request/reply loop on /v3/communicate, as BackgroundService starts it on an activated device. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundServiceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static JsonObject request(BackendStub backend, int index) {
        // The index is the order in which the stub received the requests; each body is parsed as
        // one JSON object.
        return JsonParser.parseString(backend.communicateRequests().get(index)).getAsJsonObject();
    }

    @Test
    public void requestsCarryJournalsAndAcknowledgementsAndTheRepliesCommandsRun() throws Exception {
        BackendStub.Options options = new BackendStub.Options();
        options.port = 0;
        options.updatePort = -1;
        options.replyDelayMillis = 300;
        // The stub keeps uploads in this temporary folder, where backend.uploads("log") reads them
        // back.
        options.uploadDir = tmp.newFolder("uploads");
        try (BackendStub backend = new BackendStub(new File("stubs/server/content"), "1234", options).start()) {
            Device.chooseStorage(tmp.newFolder("sdcard"));
            Device.activate(backend);
            StartEntityDao starts = MainApplication.getInstance().getDaoSession().getStartEntityDao();
            // A single empty StartEntity row is expected to become the single ulogs entry of the
            // first request.
            starts.insert(new StartEntity());
            // queueCommand returns the id that is later looked for in commands_acknowledge.
            int command = backend.queueCommand("upload-logs");

            ServiceController<BackgroundService> service = Robolectric.buildService(BackgroundService.class).create();
            try {
                // The assertions below need at least three requests and the log upload, so both
                // are awaited for up to 15000 ms.
                assertTrue(Device.waitFor(15000, () -> backend.communicateRequests().size() >= 3
                        && !backend.uploads("log").isEmpty()));
                JsonObject first = request(backend, 0);
                assertEquals(1, first.getAsJsonArray("ulogs").size());
                assertTrue(first.has("telemetry"));
                // the reply confirmed the journal sent with the request
                assertEquals(0, starts.count());
                // The id is searched for in the JSON text of the second request's acknowledgement
                // array.
                assertTrue(request(backend, 1).getAsJsonArray("commands_acknowledge").toString().contains("" + command));
                // the acknowledgement, once answered, is not sent again
                JsonObject third = request(backend, 2);
                // Passes when the key is absent or its array is empty.
                assertFalse(third.has("commands_acknowledge") && third.getAsJsonArray("commands_acknowledge").size() > 0);
            } finally {
                // The service is destroyed before try-with-resources closes the stub, so no
                // request is left aimed at a closed server.
                service.destroy();
            }
        }
    }
}
