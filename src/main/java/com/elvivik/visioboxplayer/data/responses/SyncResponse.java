/*
 * Describes a synchronization result: a version and id, playback settings, a content package of
 * triggers, data items and fillers, and a timezone configuration. The types only hold values, and
 * the defaults on several fields decide what an instance holds when nothing overwrites them.
 */
package com.elvivik.visioboxplayer.data.responses;

import com.google.gson.JsonElement;
import com.elvivik.visioboxplayer.data.types.content.PlaybackItem;
import com.elvivik.visioboxplayer.data.types.programmatics.BaseProgrammatic;
import com.elvivik.visioboxplayer.data.types.triggers.BaseTrigger;

import java.io.Serializable;

@SuppressWarnings("unused")
public class SyncResponse implements Serializable {
    public int _version;
    public int id;
    public Settings settings;
    public ContentPackage content_package;
    public Configuration configuration;
    public static class ContentPackage implements Serializable {
        /**
         * The three arrays are marked JsonRequired and start empty, so an instance built without
         * them holds empty arrays rather than null.
         */
        @JsonRequired
        public BaseTrigger[] triggers = new BaseTrigger[0];
        @JsonRequired
        public Data[] data = new Data[0];
        @JsonRequired
        public PlaybackItem[] fillers = new PlaybackItem[0];
        public static class Data implements Serializable {
            public long id;
            public int version;
            /**
             * data is kept as a raw Gson JsonElement, so its shape is not fixed here; only the
             * four-argument constructor sets url.
             */
            public JsonElement data;
            public String url;

            public Data() {

            }

            public Data(long id, int version, JsonElement data) {
                this.id = id;
                this.version = version;
                this.data = data;
            }

            public Data(long id, int version, JsonElement data, String url) {
                this.id = id;
                this.version = version;
                this.data = data;
                this.url = url;
            }
        }
    }

    public static class Settings implements Serializable {
        public boolean audio_filler_shuffle;
        public boolean filler_shuffle;
        /**
         * Defaults to continue_previous. programmatic_platforms likewise defaults to an empty
         * array, while power_schedule and reboot_schedule default to null.
         */
        public String audio_filler_behaviour = "continue_previous";
        public PowerSchedule power_schedule;
        public boolean filler_programmatic;

        public boolean reboot_once_an_hour_when_offline;
        public RebootSchedule[] reboot_schedule;

        public BaseProgrammatic[] programmatic_platforms = new BaseProgrammatic[0];
        public static class RebootSchedule implements Serializable {
            public int hour;
            public int minute;
        }

        /**
         * Holds one PowerValue per weekday, each with on and off strings whose format is not
         * checked here.
         */
        public static class PowerSchedule implements Serializable {
            public PowerValue MON;
            public PowerValue TUE;
            public PowerValue WED;
            public PowerValue THU;
            public PowerValue FRI;
            public PowerValue SAT;
            public PowerValue SUN;

            public static class PowerValue implements Serializable {
                public String on;
                public String off;
            }
        }
    }

    public static class Configuration implements Serializable {
        public String timezone;
    }
}
