/*
 * Builds the payload of a receiver request: command acknowledgements, the power flag, an optional
 * synchronization progress, optional telemetry and journal entries. The constructor is private, so
 * instances come from Builder, which accumulates commands and journals across calls and copies
 * them into arrays in build. Telemetry captures device, build and network details when it is
 * constructed, taking camera and resolution from static presets that setCamera and setResolution
 * must set beforehand.
 */
package com.elvivik.visioboxplayer.data.requests;

import android.annotation.SuppressLint;
import android.os.Build;

import androidx.annotation.Nullable;

import com.elvivik.visioboxplayer.BuildConfig;
import com.elvivik.visioboxplayer.MainApplication;
import com.elvivik.visioboxplayer.data.types.journals.BaseJournal;
import com.elvivik.visioboxplayer.utils.NetworkUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

@SuppressWarnings("unused")
public class ReceiverRequest implements Serializable {
    public int[] commands_acknowledge;
    public Boolean power;
    public Synchronization synchronization;
    public Telemetry telemetry;
    public BaseJournal[] ulogs;

    private ReceiverRequest(@Nullable int[] commandsAcknowledge,
                           @Nullable Boolean power,
                           @Nullable Synchronization synchronization,
                           @Nullable Telemetry telemetry,
                           @Nullable BaseJournal[] ulogs) {
        // A null acknowledgement array is replaced by an empty one, so commands_acknowledge is
        // never null; the other fields keep whatever was passed, including null.
        if (commandsAcknowledge == null) {
            commandsAcknowledge = new int[0];
        }
        this.commands_acknowledge = commandsAcknowledge;
        this.power = power;
        this.synchronization = synchronization;
        this.telemetry = telemetry;
        this.ulogs = ulogs;
    }

    public static class Builder {
        private LinkedList<Integer> mCommandsAcknowledge = new LinkedList<>();
        private LinkedList<BaseJournal> mJournals = new LinkedList<>();
        private Synchronization mSynchronization;
        private Telemetry mTelemetry;
        /**
         * Appends in the given order and keeps duplicates, and repeated calls accumulate, so [1,2]
         * followed by [2] yields [1,2,2]. A null array is ignored.
         */
        public Builder addAllCommands(@Nullable int[] commands) {
            if (commands != null) {
                List<Integer> commandsList = new ArrayList<>();
                for (int cmd : commands) {
                    commandsList.add(cmd);
                }
                mCommandsAcknowledge.addAll(commandsList);
            }

            return this;
        }

        /**
         * As in addAllCommands, a null collection is ignored and entries are appended after the
         * earlier ones.
         */
        public Builder addAllJournals(@Nullable Collection<? extends BaseJournal> journals) {
            if (journals != null) {
                mJournals.addAll(journals);
            }

            return this;
        }

        /**
         * Reads the power state from MainApplication at build time, not when the builder was
         * filled. The lists are not cleared, so a second build repeats all earlier commands and
         * journals.
         */
        public ReceiverRequest build() {
            int[] commands = new int[mCommandsAcknowledge.size()];
            for (int i = 0; i < mCommandsAcknowledge.size(); i++) {
                commands[i] = mCommandsAcknowledge.get(i);
            }
            return new ReceiverRequest(commands,
                    MainApplication.getInstance().isPower(),
                    mSynchronization, mTelemetry, mJournals.toArray(new BaseJournal[0]));
        }

        public Builder setSynchronization(@Nullable Synchronization mSynchronization) {
            this.mSynchronization = mSynchronization;
            return this;
        }

        public Builder setTelemetry(@Nullable Telemetry mTelemetry) {
            this.mTelemetry = mTelemetry;
            return this;
        }
    }

    public static class Telemetry implements Serializable {

        public String hardware_model;
        public String hardware_serial;
        public String software_version;
        public String version;
        public Date datetime;
        public Disk disk;
        public String network_mac;
        public String network_ip;
        public int[] resolution;
        public String camera;

        /**
         * These presets are shared by every Telemetry created afterwards, and the resolution array
         * is shared by reference rather than copied per instance.
         */
        private static String presetCamera;
        private static int[] presetResolution;

        public Telemetry(Disk disk) {
            hardware_model = Build.MODEL;
            @SuppressLint("HardwareIds") String serial = Build.SERIAL;
            hardware_serial = serial;
            software_version = Build.VERSION.RELEASE;
            version = BuildConfig.VERSION_NAME;
            // datetime records the moment this Telemetry was constructed.
            datetime = new Date();
            this.disk = disk;
            this.resolution = Telemetry.presetResolution;
            this.camera = Telemetry.presetCamera;
            // When the lookup returns an empty string, network_mac stays null instead of being set
            // to that string; network_ip follows the same rule.
            if (!NetworkUtils.getMACAddress(null).equals("")) {
                network_mac = NetworkUtils.getMACAddress(null);
            }

            if (!NetworkUtils.getIPAddress(true).equals("")) {
                network_ip = NetworkUtils.getIPAddress(true);
            }
        }

        public static void setCamera(String camera) {
            Telemetry.presetCamera = camera;
        }
        /**
         * Replaces the preset with a new two-element array, so setResolution(1920, 1080) gives
         * [1920, 1080] in later Telemetry objects while earlier ones keep the old array.
         */
        public static void setResolution(int width, int height) {
            Telemetry.presetResolution = new int[] {width, height};
        }


        /**
         * Covers three disk areas, each described by an available value and a total value.
         */
        @SuppressWarnings("unused")
        public static class Disk implements Serializable{
            public DiskData data;
            public DiskData root;
            public DiskData tmp;

            public static class DiskData implements Serializable{
                public long available;
                public long total;

                public DiskData(long available, long total) {
                    this.available = available;
                    this.total = total;
                }
            }
        }
    }

    /**
     * Reports progress for one device data item as its id and a float progress value.
     */
    public static class Synchronization implements Serializable {
        public int device_data_id;
        public float progress;

        public Synchronization(int device_data_id, float progress) {
            this.device_data_id = device_data_id;
            this.progress = progress;
        }
    }
}
