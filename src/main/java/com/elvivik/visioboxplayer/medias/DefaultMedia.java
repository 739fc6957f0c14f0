/*
 * Turns a PlaybackItem into a playable media: the first content item becomes the main MediaItem,
 * later HTML items become widgets, and non-HTML extra items are dropped. Filler flags come from
 * the item's filler. Equality and hashing rest on the main URL plus duration, so two media with
 * the same URL and length compare equal whatever their ids or widgets.
 */
package com.elvivik.visioboxplayer.medias;

import androidx.annotation.Nullable;

import com.elvivik.visioboxplayer.data.types.content.ContentItem;
import com.elvivik.visioboxplayer.data.types.content.PlaybackItem;

import java.util.ArrayList;
import java.util.List;

public class DefaultMedia extends BaseMedia {

    public static final int FILLER = 0x01;
    public static final int FILLER_STUB = 0x02;

    int hashValue;

    private int alternativeId;
    MediaItem main;
    private ArrayList<MediaItem> mWidgets;

    public DefaultMedia(int packageId, int triggerId, int playbackItemId, int alternativeId) {
        super(packageId, triggerId, playbackItemId);
        this.alternativeId = alternativeId;
        mWidgets = new ArrayList<>();
    }

    @Override
    public boolean create(PlaybackItem item) {
        final PlaybackItem.Filler f = item.filler;
        duration = item.duration;
        if (f != null) {
            // FILLER is set whenever a filler exists and FILLER_STUB is added for stubs, giving
            // 0x01 or 0x03.
            fillerMask = FILLER | (item.filler.stub ? FILLER_STUB : 0);
        }
        final int len = item.content_items.length;
        // An empty item list returns false before main is set, leaving main null and hashValue 0.
        if (len == 0) {
            return false;
        }
        addMain(item.content_items[0]);
        // Hash of the URL text joined with the duration, e.g. "a.mp4" and 10.0 hash the string
        // "a.mp410.0", matching what equals compares.
        hashValue = (main.url + duration).hashCode();

        for (int i = 1; i < len; ++i) {
            addWidget(item.content_items[i]);
        }
        return true;
    }

    private void addMain(ContentItem item) {
        final MediaItem mediaItem = new MediaItem();
        main = mediaItem;
        mediaItem.audio = item.content_item_data.play_audio;
        mediaItem.url = item.local;
        if (item.content_item_data instanceof ContentItem.HtmlContentItemData) {
            final ContentItem.HtmlContentItemData htmlContentItemData = (ContentItem.HtmlContentItemData) item.content_item_data;
            // A local copy takes precedence over the HTML item's remote URL.
            if (mediaItem.url == null) {
                mediaItem.url = htmlContentItemData.url;
            }
            mediaItem.data = new DataInfo(htmlContentItemData.data).create();
        } else if (item.content_item_data instanceof ContentItem.StreamVideoItemData) {
            final ContentItem.StreamVideoItemData sivi = (ContentItem.StreamVideoItemData) item.content_item_data;
            // Stream items always use their own URL, replacing any local path.
            mediaItem.url = sivi.url;
        }
        mediaItem.type = item.type;
        // position stays null when the item carries no playback data.
        mediaItem.position = item.playback_item_data == null ? null : item.playback_item_data.position;
    }

    private void addWidget(ContentItem item) {
        if (item.content_item_data instanceof ContentItem.HtmlContentItemData) {
            final ContentItem.HtmlContentItemData htmlContentItemData = (ContentItem.HtmlContentItemData) item.content_item_data;
            final MediaItem mediaItem = new MediaItem();
            mediaItem.data = new DataInfo(htmlContentItemData.data).create();
            mediaItem.url = item.local == null ? htmlContentItemData.url : item.local;
            mediaItem.position = item.playback_item_data.position;
            mWidgets.add(mediaItem);
        }
    }

    @Override
    @Nullable
    public Media getNext() {
        return next;
    }

    @Override
    public void setNext(Media next) {
        this.next = next;
    }

    @Override
    public int getAlternativeId() {
        return alternativeId;
    }

    @Override
    public MediaItem getMain() {
        return main;
    }

    @Override
    public List<MediaItem> getWidgets() {
        return mWidgets;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (!(obj instanceof DefaultMedia)) {
            return false;
        }
        final DefaultMedia cmp = (DefaultMedia) obj;
        return cmp.duration == duration && cmp.main.url.equals(main.url);
    }

    @Override
    public int hashCode() {
        return hashValue;
    }

}
