/*
 * Media for a single audible video at a given URL that starts with no widgets, has alternative id
 * -1 and is hashed as in DefaultMedia from URL plus duration. executeActions forwards the stored
 * URL actions to the client.
 */
package com.elvivik.visioboxplayer.medias;

import com.elvivik.visioboxplayer.service.VastClient;

public class VastMedia extends DefaultMedia implements Media {

    private final VastClient.UrlActions mActions;
    private final VastClient mClient;

    public VastMedia(int packageId, int triggerId, int playbackItemId,
                     double duration, String inner, VastClient.UrlActions actions, VastClient client) {
        super(packageId, triggerId, playbackItemId, -1);
        this.duration = duration;

        this.mClient = client;
        this.main = new MediaItem();
        main.url = inner;
        main.audio = true;
        main.type = "video";
        main.position = null;
        this.mActions = actions;

        hashValue = (main.url + duration).hashCode();
    }

    public void executeActions() {
        mClient.executeActions(mActions);
    }
}
