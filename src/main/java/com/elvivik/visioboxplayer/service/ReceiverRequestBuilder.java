/*
 * Builds ReceiverRequest objects from the injected CommandManager and Journal. Each request
 * carries acknowledged command ids, the next journal entries and the journal's synchronization
 * state, plus disk telemetry at most once per minute. clearCommands confirms the acknowledgements
 * a request carried, executeCommands hands server commands to the command manager, and
 * removeJournal forwards to the journal. mLastTelemetry is the only mutable state, so the
 * telemetry timing holds per instance, and the class is a singleton.
 */
package com.elvivik.visioboxplayer.service;

import android.content.Context;

import androidx.annotation.NonNull;

import com.elvivik.visioboxplayer.Journal;
import com.elvivik.visioboxplayer.data.requests.ReceiverRequest;
import com.elvivik.visioboxplayer.data.types.commands.Command;
import com.elvivik.visioboxplayer.utils.ArraysUtils;
import com.elvivik.visioboxplayer.utils.FilesUtils;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ReceiverRequestBuilder {

    /**
     * Частота отправки телеметрии
     */
    private static final long TELEMETRY_FREQUENCY = TimeUnit.MINUTES.toMillis(1);

    @Inject
    protected CommandManager commandManager;

    @Inject
    protected Journal journal;

    private final Context mContext;
    /**
     * Time of the last telemetry in milliseconds. It starts at 0, so the first request carries
     * telemetry.
     */
    private long mLastTelemetry;

    @Inject
    ReceiverRequestBuilder(Context context) {
        mContext = context;
    }

    /**
     * Assigns storages to root, data and tmp in the map's iteration order. With one storage, all
     * three share its figures; with two, tmp reuses root; from a fourth on, each later storage
     * overwrites tmp.
     */
    @NonNull
    private ReceiverRequest.Telemetry.Disk getDiskData() {
        final ReceiverRequest.Telemetry.Disk disk = new ReceiverRequest.Telemetry.Disk();
        for (Map.Entry<String, FilesUtils.StorageInfo> storageInfoEntry : FilesUtils.getExternalPaths(mContext).entrySet()) {
            final FilesUtils.StorageInfo storageInfo = storageInfoEntry.getValue();
            if (disk.root == null) {
                disk.root = new ReceiverRequest.Telemetry.Disk.DiskData(storageInfo.free, storageInfo.total);
            } else if (disk.data == null) {
                disk.data = new ReceiverRequest.Telemetry.Disk.DiskData(storageInfo.free, storageInfo.total);
            } else {
                disk.tmp = new ReceiverRequest.Telemetry.Disk.DiskData(storageInfo.free, storageInfo.total);
            }
        }
        if (disk.data == null) {
            disk.data = disk.root;
        }
        if (disk.tmp == null) {
            disk.tmp = disk.root;
        }
        return disk;
    }

    @NonNull
    private ReceiverRequest.Telemetry getTelemetry() {
        final ReceiverRequest.Telemetry telemetry = new ReceiverRequest.Telemetry(getDiskData());
        return telemetry;
    }

    /**
     * Null requests are ignored. Otherwise the ids the request acknowledged are confirmed in the
     * command manager.
     */
    public void clearCommands(ReceiverRequest request) {
        if (request != null) {
            commandManager.commandsConfirmed(ArraysUtils.intArrayToIntegerList(request.commands_acknowledge));
        }
    }

    @NonNull
    public ReceiverRequest createReceiverRequest() {
        final long currentTime = System.currentTimeMillis();
        final ReceiverRequest.Telemetry telemetry;
        // With the one-minute period, a request 30 s after the last telemetry carries none, while
        // one at 60 s carries it and restarts the window.
        if (currentTime - mLastTelemetry >= TELEMETRY_FREQUENCY) {
            mLastTelemetry = currentTime;
            telemetry = getTelemetry();
        } else {
            telemetry = null;
        }
        return new ReceiverRequest.Builder()
                .addAllCommands(commandManager.getAcknowledge())
                .addAllJournals(journal.next())
                .setSynchronization(journal.getSynchronization())
                .setTelemetry(telemetry)
                .build();
    }

    public void executeCommands(Command[] commands) {
        commandManager.execute(commands);
    }

    public void removeJournal() {
        journal.remove();
    }
}
