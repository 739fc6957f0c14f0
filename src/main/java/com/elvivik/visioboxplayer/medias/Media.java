/*
 * Contract for a playable entry linked into a sequence through getNext and setNext, exposing its
 * main item, widgets, duration, ids and a filler bit mask tested by checkFiller.
 */
package com.elvivik.visioboxplayer.medias;

import com.elvivik.visioboxplayer.data.types.content.PlaybackItem;

import java.util.List;

public interface Media extends Cloneable {

    boolean create(PlaybackItem item);

    int getAlternativeId();

    double getDuration();

    Media getNext();

    void setNext(Media media);

    int getPackageId();

    int getTriggerId();

    int getPlaybackItemId();

    int getFillerMask();

    void setFillerMask(int fillerMask);

    MediaItem getMain();

    List<MediaItem> getWidgets();

    boolean checkFiller(int fillerMask);

}
