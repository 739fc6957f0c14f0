/*
 * Describes one displayable piece of content; equality and hashing depend only on url and
 * position, so type, audio and data do not affect matching.
 */
package com.elvivik.visioboxplayer.medias;

import com.elvivik.visioboxplayer.data.types.content.ContentItem;

import org.jetbrains.annotations.NonNls;

public class MediaItem {

    @NonNls
    public String type;
    @NonNls
    public String url;
    public boolean audio;
    public DataInfo data;
    public ContentItem.PlaybackItemData.Position position;

    @Override
    public boolean equals(Object obj) {
        if(!(obj instanceof MediaItem)) {
            return false;
        }
        final MediaItem cmp = (MediaItem) obj;
        if(!url.equals(cmp.url)) {
            return false;
        }

        if(position != null) {
            return position.equals(cmp.position);
        }
        return cmp.position == null;
    }

    @Override
    public int hashCode() {
        int rv = 0;
        // A null position adds nothing, consistent with equals treating two null positions as
        // matching; url must be non-null for both methods.
        if(position != null) {
            rv += position.hashCode();
        }
        rv += url.hashCode();
        return rv;
    }
}
