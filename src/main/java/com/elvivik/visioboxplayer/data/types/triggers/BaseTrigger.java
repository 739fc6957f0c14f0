/*
 * Plain data model shared by every trigger kind: a numeric id, a type string, the video and audio
 * items to play, and kind-specific data.
 */
package com.elvivik.visioboxplayer.data.types.triggers;

import com.elvivik.visioboxplayer.data.types.content.PlaybackItem;

import java.io.Serializable;

public class BaseTrigger<Data extends BaseTrigger.BaseTriggerData> implements Serializable {

    public int id;
    public String type;
    public PlaybackItem[] playback_items;
    /**
     * Defaults to an empty array, so a trigger without audio can be iterated without a null check.
     */
    public PlaybackItem[] audio_playback_items = {};

    public Data data;

    /**
     * Empty marker base that each trigger subclass extends for its own data.
     */
    public static class BaseTriggerData implements Serializable {

    }

}
