/*
 * Plays an external trigger's media with no alternative-ad map: it loops like its parent when inf
 * is set, or otherwise yields one media until toStart is called.
 */
package com.elvivik.visioboxplayer.medias

import com.elvivik.visioboxplayer.data.types.triggers.ExternalTrigger

class ExternalPlaylist(id: Int, packageId: Int, private val inf: Boolean = false): DefaultPlaylist(id, packageId) {

    fun create(trigger: ExternalTrigger): Boolean = createBase(trigger, null)

    /**
     * Set once the single allowed media is out; toStart clears it.
     */
    private var first = false

    override fun nextMedia(): Media? = synchronized(mLocker) {
        if (!inf) {
            if (first) return null
            first = true
        }
        return super.nextMedia()
    }

    fun toStart() {
        synchronized(mLocker) {
            first = false
        }
    }
}
