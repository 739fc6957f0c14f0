package com.elvivik.visioboxplayer.network.simplexml;

import java.util.List;

/**
 * VAST response: the root VAST element holds the InLine of its Ad. The TikXml adapters of this
 * package read and write it through the public fields.
 */
public class VastData {

    /**
     * From VAST/Ad/InLine; null when the response has no inline ad (e.g. an empty VAST or a
     * Wrapper).
     */
    public Inline inline;

    /**
     * Text element kept in a list whose entries' subtypes record the tag they came from.
     */
    public static class StringWorkaround {
        /**
         * Text content of the element. When an entry sits in a list, its subtype, not this field,
         * tells which tag it came from.
         */
        public String value;
    }

    public static class Inline {
        public Linear linear;
        public List<Impression> impresions;

        public static class Impression {
            public String id;
            public String url;
        }

        public static class Linear {
            public List<Tracking> trackingEvents;
            /**
             * Entries may be the StringWorkaround subtypes below, so the holder's class records
             * which click tag each URL came from.
             */
            public List<StringWorkaround> videoClicks;
            public List<MediaFile> mediaFiles;

            /**
             * Raw text of Duration, e.g. "00:00:15" or "00:00:15.500".
             */
            public String duration;

            public static class Tracking {
                public String event;
                public String url;
            }

            public static class MediaFile {
                public String type;
                public String url;
            }

            /**
             * These subtypes stay empty on purpose: the class alone marks the source tag, and the
             * text is in the inherited value.
             */
            public static class TrackingValue extends StringWorkaround {
            }

            public static class ThroughValue extends StringWorkaround {
            }

            public static class CustomValue extends StringWorkaround {
            }
        }
    }
}
