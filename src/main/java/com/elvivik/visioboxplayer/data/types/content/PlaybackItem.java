/*
 * Serializable playback entry grouping its content items, programmatic platforms, filler settings
 * and orientation data.
 */
package com.elvivik.visioboxplayer.data.types.content;

import com.elvivik.visioboxplayer.data.types.programmatics.BaseProgrammatic;

import java.io.Serializable;

public class PlaybackItem implements Serializable {

    public int id;
    public double duration;
    public ContentItem[] content_items;
    public BaseProgrammatic[] programmatic_platforms;
    public Filler filler;

    public Data data;

    /**
     * Non-static inner class, so each Data keeps a reference to its enclosing PlaybackItem, which
     * Java serialization writes along with it.
     */
    public class Data implements Serializable {
        public String orientation;
    }


    public static class Filler implements Serializable {

        public String programmatic_platform;
        public Object programmatic_media_id;
        public boolean programmatic;
        public boolean stub;
    }
}
