/*
 * Common base for playlists built from schedule or external triggers, holding the playlist and
 * package ids, a lock object for subclasses, and an audio media list with a replaceable list
 * iterator. The companion factories build a playlist, fill it from its trigger and return null
 * when that create call fails.
 */
package com.elvivik.visioboxplayer.medias

import com.elvivik.visioboxplayer.data.types.triggers.ExternalTrigger
import com.elvivik.visioboxplayer.data.types.triggers.ScheduleTrigger
import java.security.SecureRandom
import java.util.Random

abstract class BasePlaylist(val id: Int, val packageId: Int) {
    protected val mLocker = Any()
    private var mAudioMedias: MutableList<Media> = ArrayList()
    /**
     * Subclasses replace this iterator through setAudioIterator, and nothing here rebuilds it when
     * audioMedias changes.
     */
    private var mAudioIterator: ListIterator<Media> = mAudioMedias.listIterator()
    protected val audioMedias: MutableList<Media>
        get() {
            return mAudioMedias
        }
    protected fun setAudioIterator(mIter: ListIterator<Media>) {
        this.mAudioIterator = mIter
    }
    protected fun getAudioIterator(): ListIterator<Media> {
        return mAudioIterator
    }
    private val random: Random = SecureRandom()
    protected fun pickRandomMedia() : Media {
        // nextInt throws on an empty audio list, so at least one item is needed; with three items
        // num is 0, 1 or 2.
        val num = random.nextInt(mAudioMedias.size)
        return mAudioMedias[num]
    }
    protected abstract fun prepare()

    abstract fun nextMedia(): Media?

    abstract fun nextAudio(): Media?

    companion object {
        fun create(trigger: ScheduleTrigger, packageId: Int, alt: HashMap<String, Int>): DefaultPlaylist? {
            val p = DefaultPlaylist(trigger.id, packageId)

            return if (p.create(trigger, alt)) p else null
        }

        fun create(trigger: ExternalTrigger, packageId: Int): ExternalPlaylist? {
            val p = ExternalPlaylist(trigger.id, packageId)
            return if (p.create(trigger)) p else null
        }
    }

    internal fun getMLocker(): Any {
        return mLocker
    }
}
