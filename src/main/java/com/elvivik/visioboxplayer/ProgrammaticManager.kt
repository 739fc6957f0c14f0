/*
 * Chooses which VAST client, if any, should fetch the ad for the media that plays next. update()
 * keeps the first VastProgrammatic platform from the sync settings as the filler client and stages
 * a filler mode. updateOption() makes that staged mode current, and updateAlternative() replaces
 * the map of alternative clients keyed by id. waitVast() then routes the next media item to one of
 * these clients.
 */
package com.elvivik.visioboxplayer

import com.google.gson.JsonObject
import com.elvivik.visioboxplayer.data.responses.SyncResponse
import com.elvivik.visioboxplayer.data.types.programmatics.VastProgrammatic
import com.elvivik.visioboxplayer.medias.DefaultMedia
import com.elvivik.visioboxplayer.medias.Media
import com.elvivik.visioboxplayer.service.VastClient

class ProgrammaticManager private constructor() {

    companion object {

        /**
         * Eagerly created single instance, shared by every getInstance() caller.
         */
        private val mInstance = ProgrammaticManager()

        fun getInstance() : ProgrammaticManager {

            return mInstance

        }

    }

    private val fallback_action: JsonObject = JsonObject()

    var fillerShuffle = false

    private var mask = DefaultMedia.FILLER_STUB

    /**
     * Stays -1 until updateOption() first runs.
     */
    var option = -1

    private var mailRu: VastClient? = null

    private var alternatives: HashMap<Int, VastClient> = HashMap<Int, VastClient>()

    init {

        fallback_action.addProperty("impression", "")

        fallback_action.addProperty("probability", 1)

    }

    fun update(settings: SyncResponse.Settings) {

        fillerShuffle = settings.filler_shuffle

        // Cleared first, so settings without a VastProgrammatic platform leave no filler client.
        // Only the first such platform is used.
        mailRu = null

        for (programmatic in settings.programmatic_platforms) {

            if (programmatic !is VastProgrammatic) {

                continue

            }

            // Filler programmatic selects FILLER, otherwise FILLER_STUB. The value takes effect
            // only when updateOption copies it into option.
            mask = if (settings.filler_programmatic) DefaultMedia.FILLER else DefaultMedia.FILLER_STUB

            mailRu = VastClient(programmatic.data.url, programmatic.data.sensor_gate_url, programmatic.data.actions)

            break

        }

    }

    fun updateOption() {

        option = mask

    }

    fun updateAlternative(urls: HashMap<String, Int>) {

        // The new map is built in full, then swapped in by reference. Alternative clients are
        // given fallback_action, which has an empty impression and probability 1.
        val alternatives = HashMap<Int, VastClient>()

        for (urlToId in urls.entries) {

            val client = VastClient(urlToId.key, null, fallback_action)

            alternatives[urlToId.value] = client

        }

        this.alternatives = alternatives

    }

    fun waitVast(cb: VastClient.VastListenner, media: Media?) {

        if (media == null) return;

        val next = media.next

        if (next == null) return

        var client: VastClient? = null

        if (next.checkFiller(option)) {

            client = mailRu

        } else if (next.alternativeId != 1) {

            client = alternatives[next.alternativeId]

            if (client == null) {

                return

            }

            println("alternative")

        }

        // client stays null when alternativeId is 1 or no filler client is set, and then no
        // request is made. The duration is passed truncated to an Int.
        client?.getMedia(next, media.duration.toInt(), cb)

    }

}
