/*
 * Holds the state shared by playable media: package, trigger and playback-item ids fixed at
 * construction, a duration, a filler bit mask and a link to the next media. Subclasses fill in the
 * content in create and implement the next-link accessors. clone gives a shallow field copy
 * through Object.clone, which the Cloneable on Media permits.
 */
package com.elvivik.visioboxplayer.medias;

import com.elvivik.visioboxplayer.data.types.content.PlaybackItem;

import java.util.List;

@SuppressWarnings("CloneDoesntCallSuperClone")
public abstract class BaseMedia implements Media {

    int fillerMask;

    public double duration;

    Media next;

    final int packageId;
    final int triggerId;
    final int playbackItemId;

    BaseMedia(int packageId, int triggerId, int playbackItemId) {
        this.packageId = packageId;
        this.triggerId = triggerId;
        this.playbackItemId = playbackItemId;
    }

    @Override
    public abstract boolean create(PlaybackItem item);

    @Override
    public double getDuration() {
        return duration;
    }

    @Override
    public abstract Media getNext();

    @Override
    public abstract void setNext(Media media);

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // Not expected to happen since Media extends Cloneable; the checked exception is
            // rethrown unchecked rather than wrapped.
            throw BaseMedia.<RuntimeException>sneakyThrow(e);
        }
    }

    // Rethrows a checked exception unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    @Override
    public int getPackageId() {
        return packageId;
    }

    @Override
    public int getTriggerId() {
        return triggerId;
    }

    @Override
    public int getPlaybackItemId() {
        return playbackItemId;
    }

    @Override
    public abstract MediaItem getMain();

    @Override
    public abstract List<MediaItem> getWidgets();

    @Override
    public int getFillerMask() {
        return fillerMask;
    }

    @Override
    public void setFillerMask(int fillerMask) {
        this.fillerMask = fillerMask;
    }

    @Override
    public boolean checkFiller(int fillerMask) {
        // True when any bit is shared; for example mask 0x02 against a stored 0x03 gives 0x02, so
        // true, while an argument of 0 always gives false.
        return (fillerMask & this.fillerMask) != 0;
    }

    @Override
    public int getAlternativeId() {
        return -1;
    }

    public void setFirst() {

    }
}
