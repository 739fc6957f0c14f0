/*
 * Serializable description of one piece of playable content: a type string matched against the
 * TYPE_ constants, a path or file record with url, md5 and size, plus per-type data and an
 * on-screen position. Subclasses of ContentItemData add fields for HTML, stream and VAST items,
 * each tagged with its own TYPE string. Position defines value equality over its four ints so
 * positions can be compared or used as hash keys.
 */
package com.elvivik.visioboxplayer.data.types.content;

import com.google.gson.JsonElement;

import java.io.Serializable;

public class ContentItem implements Serializable {

    public static final String TYPE_IMAGE = "image";
    public static final String TYPE_VIDEO = "video";
    public static final String TYPE_VIDEO_STREAM = "video_stream";
    public static final String TYPE_AUDIO = "audio";
    public static final String TYPE_HTML = "html";

    public String type;
    /**
     * Transient: skipped by Java serialization and, by default, by Gson.
     */
    public transient String local;
    public String path;
    public File file;
    public long file_id;
    public ContentItemData content_item_data;
    public PlaybackItemData playback_item_data;

    public static class PlaybackItemData implements Serializable {

        public Position position;

        public static class Position implements Serializable {

            public int x;
            public int y;
            public int width;
            public int height;

            @Override
            public boolean equals(Object obj) {
                // A null argument yields false; an argument of any other class throws
                // ClassCastException.
                Position position = (Position) obj;
                return position != null && x == position.x && y == position.y && width == position.width && height == position.height;
            }

            @Override
            public int hashCode() {
                // Mixes the same four fields that equals compares, so equal positions hash equal;
                // e.g. x=1, y=2, width=3, height=4 gives pointHash 1, sizeHash 9, result 8*7+1=57.
                // Overflow wraps silently.
                int pointHash = (y - 1) * (y - 2) + x;
                int sizeHash = (height - 1) * (height - 2) + width;
                return (sizeHash - 1) * (sizeHash - 2) + pointHash;
            }
        }
    }

    public static class ContentItemData implements Serializable {
        public boolean play_audio = false;
        public transient double duration;
    }

    public static class HtmlContentItemData extends ContentItemData implements Serializable {

        public static final String TYPE = "html";

        public String url;
        public JsonElement data;
    }

    public static class StreamVideoItemData extends ContentItemData implements Serializable {

        public static final String TYPE = "video_stream";
        public String url;
    }

    public static class VastContentItemData extends ContentItemData implements Serializable {

        public static final String TYPE = "vast";
        /**
         * Starts as an empty array, not null.
         */
        public ContentItem[] fillers = new ContentItem[0];
    }

    public static class File implements Serializable {

        public String id;
        public String url;
        public String md5;
        public int size;
        public Data data;

        public static class Data implements Serializable {
            public double duration;
        }
    }
}
