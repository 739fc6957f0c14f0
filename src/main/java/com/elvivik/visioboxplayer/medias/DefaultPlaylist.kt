/*
 * Keeps a playback loop for one trigger as a circular linked queue of media: each media's next
 * points to the one after it, and the last points back to the first. createBase (or create) must
 * run first, since it builds originMedias, the total duration and the audio list. nextMedia
 * rebuilds the queue through prepare whenever its iterator sits at the start, and hands each media
 * to the ProgrammaticManager to wait for a VAST ad. When an ad arrives, onCompleteVast swaps it in
 * at the filler it waited on, either one for one or in place of a whole run of fillers, and
 * saveCount carries such entries over the next rebuild.
 */
package com.elvivik.visioboxplayer.medias

import com.elvivik.visioboxplayer.ProgrammaticManager
import com.elvivik.visioboxplayer.data.types.programmatics.BaseProgrammatic
import com.elvivik.visioboxplayer.data.types.programmatics.VastProgrammatic
import com.elvivik.visioboxplayer.data.types.triggers.BaseTrigger
import com.elvivik.visioboxplayer.data.types.triggers.ScheduleTrigger
import com.elvivik.visioboxplayer.service.DefaultPackageService
import com.elvivik.visioboxplayer.service.VastClient
import java.util.LinkedList

open class DefaultPlaylist(id: Int, packageId: Int) : BasePlaylist(id, packageId), VastClient.VastListenner {
    private val packageService: DefaultPackageService = DefaultPackageService.getInstance()
    private val programmaticManager = ProgrammaticManager.getInstance()

    /**
     * Set only by create, so reading it on a playlist built through createBase alone throws.
     */
    lateinit var rrule: ScheduleTrigger.Data.Rule

    /**
     * The current cycle, read through mediaIterator; prepare trims it to saveCount entries and
     * appends a fresh round.
     */
    private val mediaQueue: LinkedList<Media> = LinkedList()
    private lateinit var mediaIterator: MutableListIterator<Media>
    /**
     * Sum of the rounded durations of the media made in createBase; replaceFiller subtracts it
     * from the live queue total to see how much earlier swaps and kept entries already lengthen
     * the cycle.
     */
    private var duration: Int = 0
    /**
     * Number of entries at the queue head that the next prepare keeps; it is set when an ad lands
     * at the wrap point and zeroed after each rebuild.
     */
    private var saveCount: Int = 0

    /**
     * Play order as created, before any shuffle or ad swap; every new cycle is drawn from it.
     */
    private lateinit var originMedias: ArrayList<Media>

    companion object {
        // Tolerance, in the units of the rounded media durations, for fitting an ad into a filler
        // run.
        private const val VAST_EPS = 3
    }

    init {
        mediaIterator = mediaQueue.listIterator()
    }

    /**
     * Appends one run of fillers, stamped with the mask of the run's first filler: a fresh pick
     * from shuffleFillers for the run's total duration, or the run itself when that returns null.
     * tmp is then emptied for the next run.
     */
    private fun addFillers(duration: Int, medias: ArrayList<Media>, tmp: ArrayList<Media>) {
        if (tmp.size > 0) {
            val fillerMask = tmp[0].fillerMask
            for (media in packageService.shuffleFillers(duration, 0) ?: tmp) {
                media.fillerMask = fillerMask
                medias.add(media)
            }
            tmp.clear()
        }
    }

    /**
     * Prints one letter per queue entry, with a star before curr, followed by the cycle's total
     * duration and entry count.
     */
    private fun cycleInfo(curr: Media?) {

        val sb = StringBuilder()
        sb.append("------------------------------")
        sb.appendLine()
        var tmpDuration = 0
        mediaQueue.forEach {
            tmpDuration += Math.round(it.duration).toInt()
            sb.append(if (it === curr) '*' else "").append(if (it.checkFiller(DefaultMedia.FILLER)) {
                if (it is VastMedia)
                    "V "
                else if (it.checkFiller(DefaultMedia.FILLER_STUB))
                    "S "
                else "F "
            } else "A ")
        }
        sb.append("\nduration: $tmpDuration, count: ${mediaQueue.size}\n------------------------------")
        sb.appendLine()
        print(sb)
    }

    /**
     * Yields a URL only when the first programmatic platform is a VAST one; no platforms, or
     * another type, give null.
     */
    private fun getAlternativeUrl(bases: Array<BaseProgrammatic<*>>?): String? {
        return if (bases.isNullOrEmpty())
            null
        else bases[0].let {
            (it as? VastProgrammatic)?.data?.url
        }
    }

    /**
     * Puts the ad in place of the run of consecutive fillers that starts at the iterator's next
     * entry, just after curr. Any time left over is filled with new fillers.
     */
    private fun replaceFiller(
        media: VastMedia,
        filler: Media,
        curr: Media,
        iterator: MutableListIterator<Media>
    ) {
        var fillerDuration = 0
        var blockDuration = 0
        // This live total can exceed the created duration once kept entries or earlier swaps sit
        // in the queue.
        mediaQueue.forEach {
            blockDuration += Math.round(it.duration).toInt()
        }

        //calculate a block and a media duration and save pos of fillers
        var fillerCount = 0
        // Sums the filler run and stops with the iterator before the first non-filler; the loop
        // below then steps back to the run's start.
        while (iterator.hasNext()) {
            val another = iterator.next()
            if (another.checkFiller(programmaticManager.option)) {
                fillerDuration += Math.round(another.duration).toInt()
                fillerCount++
            } else {
                iterator.previous()
                break
            }
        }
        // With no filler after curr there is nothing to replace.
        if (fillerCount == 0) return
        for (i in 1..fillerCount) iterator.previous()

        val sb = StringBuilder()
        sb.append("Block: $fillerDuration")
        sb.append(" | media: ${media.duration} | build: ${fillerDuration - media.duration - blockDuration + this.duration}")
        sb.appendLine()
        // The time left after the ad, less the surplus the queue already has. Example: a run of
        // 30, an ad of 20, a queue of 110 and a created duration of 100 give 30 - (20 + 110 - 100)
        // = 0, so no fillers are added; with a queue of 100 the result would be 10.
        val duration: Int = fillerDuration - (Math.round(media.duration).toInt() + blockDuration - this.duration)
        print(sb)

        // A shortfall beyond VAST_EPS means the ad does not fit, and the queue is left untouched.
        if (duration < -VAST_EPS) {
            return
        }

        // Within VAST_EPS either way, the ad alone fills the run. A larger gap asks for fillers,
        // and a null answer aborts before anything changes.
        val newFillers: MutableList<Media> =
            if (duration > VAST_EPS) {
                packageService.shuffleFillers(duration, VAST_EPS) ?: return
            } else ArrayList()

        // Here the run sits at the queue head, so saveCount keeps the ad and its new fillers
        // through the rebuild that the wrapped iterator triggers.
        if (curr === mediaQueue.last) {
            saveCount = newFillers.size + 1
        }

        // Links curr to the ad and the ad to the filler's follower; the ad also takes the filler's
        // mask and position.
        val fillerMask = filler.fillerMask
        var tmpMedia = curr
        tmpMedia.next = media
        tmpMedia = media
        tmpMedia.next = filler.next
        tmpMedia.fillerMask = fillerMask
        tmpMedia.main.position = filler.main.position
        iterator.next()
        // The first filler slot takes the ad; the remaining fillerCount - 1 fillers of the run are
        // removed.
        iterator.set(tmpMedia)
        // Each remove drops the entry just returned by next.
        for (i in 2..fillerCount) {
            iterator.next()
            iterator.remove()
        }
        // Each new filler is chained after the ad in both the links and the list, taking the
        // replaced filler's mask and position.
        newFillers.forEach { f ->
            f.fillerMask = fillerMask
            f.main.position = filler.main.position
            tmpMedia.next = f
            tmpMedia = f
            iterator.add(f)
        }
        // Joins the last inserted entry to whatever followed the run; at the list end, the next
        // line closes the ring instead.
        if (iterator.hasNext()) {
            tmpMedia.next = iterator.next()
        }
        // The last entry may have changed, so the ring is closed again.
        mediaQueue.last.next = mediaQueue.first
        // Walks back to leave the iterator just after curr, so that the ad comes next. If curr is
        // not found before the iterator, the walk stops at the start.
        while (iterator.hasPrevious()) {
            if (iterator.previous() === curr) {
                iterator.next()
                break
            }
        }
    }

    /**
     * Fills medias from originMedias in order, gathering consecutive fillers into runs split by
     * fillerMask and replacing each run through addFillers.
     */
    private fun shuffle(skip: Boolean, medias: ArrayList<Media>) {
        println("SHUFFLE")
        var tmpDuration = 0
        var fillerMask = DefaultMedia.FILLER
        val tmp = ArrayList<Media>()
        val iterator = originMedias.listIterator()
        // With skip set, leading fillers are dropped because they were kept in the queue by
        // saveCount; a first media that is no filler was replaced by an alternative ad kept the
        // same way, so it is dropped alone.
        if (skip) while (iterator.hasNext()) {
            if (!iterator.next().checkFiller(programmaticManager.option)) {
                if (iterator.previousIndex() > 0) iterator.previous()
                break
            }
        }
        while (iterator.hasNext()) {
            val media = iterator.next()
            if (media.checkFiller(DefaultMedia.FILLER)) {
                val curMask = media.fillerMask
                // A change of mask closes the current run even while still inside fillers.
                if (fillerMask != curMask) {
                    if (tmpDuration > 0) {
                        addFillers(tmpDuration, medias, tmp)
                        tmpDuration = 0
                    }
                    fillerMask = curMask
                }
                tmpDuration += Math.round(media.duration).toInt()
                tmp.add(media)
            } else {
                if (tmpDuration > 0) {
                    addFillers(tmpDuration, medias, tmp)
                    tmpDuration = 0
                }
                medias.add(media)
            }
        }
        if (tmpDuration > 0) {
            addFillers(tmpDuration, medias, tmp)
        }
    }

    /**
     * Returns false when the trigger has no playback items or none of them could be created, and
     * originMedias then stays unset.
     */
    fun createBase(trigger: BaseTrigger<*>, alt: HashMap<String, Int>?): Boolean {
        val list: ArrayList<Media> = ArrayList()
        trigger.playback_items.let {
            if (it.isEmpty())
                return false
            for (data in it) {
                val alternativeUrl = getAlternativeUrl(data.programmatic_platforms)
                // Ads with the same VAST URL share one id through the alt map, and a new URL gets
                // the map's current size. Example: with an empty map the first URL gets 0 and the
                // next new one gets 1; without a map or a URL the id is -1.
                val alternativeId = if (alt == null || alternativeUrl == null) -1
                    else (alt[alternativeUrl] ?: alt.size).also { alt[alternativeUrl] = it }

                val media = DefaultMedia(packageId, trigger.id, data.id, alternativeId)
                if (media.create(data)) {
                    list.add(media)
                    duration += Math.round(media.duration).toInt()
                }
            }
            if (list.isEmpty())
                return false
        }

        trigger.audio_playback_items.forEach {
            val media = DefaultMedia(packageId, trigger.id, it.id, -1)
            if (media.create(it)) {
                audioMedias.add(media)
            }
        }
        setAudioIterator(audioMedias.listIterator())

        originMedias = ArrayList(list)
        return true
    }

    /**
     * Stores the schedule rule only when the base build succeeds.
     */
    fun create(trigger: ScheduleTrigger, alt: HashMap<String, Int>): Boolean =
        if (createBase(trigger, alt)) {
            rrule = trigger.data.rrule
            true
        } else false

    /**
     * Keeps the first saveCount entries and appends a round drawn from originMedias. It then
     * closes the ring and restarts the iterator at the queue head.
     */
    override fun prepare() {

        // -1 means no option has been chosen yet, and the filler checks below need one.
        if (programmaticManager.option == -1) programmaticManager.updateOption()
        while (mediaQueue.size > saveCount) mediaQueue.removeLast()
        val medias = if (programmaticManager.fillerShuffle) ArrayList<Media>().also {
            shuffle(saveCount > 0, it)
        } else if (saveCount > 0) {
            // The media replaced by those saveCount keeps are skipped here too, as shuffle does.
            originMedias.dropWhile { it.checkFiller(programmaticManager.option) }
                .let { if (it.size < originMedias.size) it else it.drop(1) }
        } else originMedias

        saveCount = 0
        var media: Media
        var med: Media
        // The last kept media leads to the new ones, and the last new one back to the queue head.
        mediaQueue.peekLast()?.next = medias.firstOrNull()
        // Each new media links to the one after it, and the last wraps to the first of the round;
        // the ring closure below then sets that last link to the queue head.
        for (i in medias.indices) {
            media = medias[i]
            med = medias[(i + 1) % medias.size]
            media.next = med
            mediaQueue.add(media)
        }
        mediaQueue.last.next = mediaQueue.first
        // The fresh iterator has no previous element, but nextMedia checks that before advancing,
        // so it does not call prepare again.
        mediaIterator = mediaQueue.listIterator()

        programmaticManager.updateOption()
    }

    fun hasNext(): Boolean = true

    /**
     * Returns null without audio; otherwise a random pick when audio shuffle is on, or the next
     * item in order, restarting after the last.
     */
    override fun nextAudio(): Media? = synchronized(mLocker) {
        if (audioMedias.isEmpty()) {
            null
        } else if (packageService.audioShuffle()) {
            pickRandomMedia()
        } else {
            if (!getAudioIterator().hasNext())
                setAudioIterator(audioMedias.listIterator())
            getAudioIterator().next()
        }
    }

    /**
     * Wrapping to a new iterator at the end leaves it at the start, which makes prepare rebuild
     * the cycle. The chosen media then goes to waitVast, which can lead to onCompleteVast.
     */
    override fun nextMedia(): Media? = synchronized(mLocker) {
        if (!mediaIterator.hasNext())
            mediaIterator = mediaQueue.listIterator()

        if (!mediaIterator.hasPrevious())
            prepare()

        val next = mediaIterator.next()
        programmaticManager.waitVast(this, next)
        next
    }

    /**
     * Acts only when filler is the entry that nextMedia returns next, with prev as the entry
     * before it. At the queue end the iterator wraps, so a filler at the head can still be
     * replaced, with the last entry as prev.
     */
    override fun onCompleteVast(media: VastMedia, filler: Media) {
        synchronized(mLocker) {
            lateinit var prev: Media
            if (mediaIterator.hasNext()) {
                if (mediaIterator.hasPrevious()) {
                    prev = mediaIterator.previous()
                    mediaIterator.next()
                } else prev = mediaQueue.first
            } else if (filler === mediaQueue.first) {
                prev = mediaQueue.last
                mediaIterator = mediaQueue.listIterator()
            } else return

            // Any other next entry means the filler is not next, so the iterator is stepped back
            // unchanged.
            if (mediaIterator.next() !== filler) {
                mediaIterator.previous()
                return
            }

            // A filler with an alternative id is swapped one for one, but only if the ad's
            // duration is within 10% of the filler's: for a filler of 30, ads from 27 to 33 fit.
            if (filler.alternativeId != -1) {
                if (media.duration > filler.duration + filler.duration * 0.1
                    || media.duration < filler.duration - filler.duration * 0.1
                ) {
                    // Outside that window the iterator goes back and the filler plays.
                    mediaIterator.previous()
                    return
                }
                media.main.position = filler.main.position
                prev.next = media
                media.next = filler.next
                mediaIterator.set(media)
                // Steps back so that the next nextMedia returns the ad.
                mediaIterator.previous()
                // Left at the start, the iterator makes nextMedia rebuild the queue: prepare keeps
                // the ad, as replaceFiller's saveCount does.
                if (!mediaIterator.hasPrevious()) saveCount = 1

                prev.next = media
            } else {
                // Returns the iterator to before the filler, where replaceFiller starts its run.
                mediaIterator.previous()
                replaceFiller(media, filler, prev, mediaIterator)
            }
        }
    }
}
