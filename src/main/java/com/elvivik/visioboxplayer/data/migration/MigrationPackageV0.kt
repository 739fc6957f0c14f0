/*
 * Rewrites a synced content package in place, giving each filler and trigger playback item the
 * duration of its first content item and cutting each content item's path from its file url.
 * Within a trigger, a playback item whose content holds VAST data is replaced by one stub filler
 * item per VAST filler, each keeping the original id. The first item without a positive duration
 * ends the migration with false, and earlier changes stay applied.
 */
package com.elvivik.visioboxplayer.data.migration

import com.elvivik.visioboxplayer.data.responses.SyncResponse
import com.elvivik.visioboxplayer.data.types.content.ContentItem
import com.elvivik.visioboxplayer.data.types.content.PlaybackItem

class MigrationPackageV0 : MigrationPackage() {
    override fun migration(contentPackage: SyncResponse.ContentPackage): Boolean {
        val triggers = contentPackage.triggers
        val fillers = contentPackage.fillers

        for (filler in fillers) {
            if (applyContentDuration(filler)) return false
            for (item in filler.content_items) {
                setPath(item)
            }
        }

        for (trigger in triggers) {
            val playbackItemsNew = ArrayList<PlaybackItem>()

            for (item in trigger.playback_items) {
                if (applyContentDuration(item)) return false

                playbackItemsNew.add(item)

                for (contentItem in item.content_items) {
                    if (contentItem.content_item_data is ContentItem.VastContentItemData) {
                        val data = contentItem.content_item_data as ContentItem.VastContentItemData
                        // Drops the playback item just added, so its VAST fillers take its place
                        // in the new list.
                        playbackItemsNew.removeAt(playbackItemsNew.size - 1)
                        contentItem.file = null

                        for (vastFiller in data.fillers) {

                            val playbackItem = PlaybackItem()
                            setPath(vastFiller)
                            playbackItem.content_items = arrayOf(vastFiller)
                            playbackItem.id = item.id
                            playbackItem.filler = PlaybackItem.Filler()
                            playbackItem.filler.stub = true

                            // Each stub holds only its one VAST filler, so the check reads that
                            // filler's duration.
                            if (applyContentDuration(playbackItem)) return false

                            playbackItemsNew.add(playbackItem)
                        }
                    } else {
                        setPath(contentItem)
                    }
                }
            }

            // The trigger's array is swapped only after all its items pass, so an early false
            // return leaves this trigger's old array.
            trigger.playback_items = playbackItemsNew.toTypedArray()
        }

        return true
    }

    fun setPath(item: ContentItem) {
        if (item.file == null) return

        // Keep the last path segment of the url, or the last two for html content
        var count = if (item.type == "html") 2 else 1
        val url = item.file.url

        var stepNum = url.length - 1
        var urlStart = -1

        while (stepNum > 0) {
            if (url[stepNum] == '/') {
                if (--count == 0) {
                    urlStart = stepNum + 1
                    break
                }
            }
            --stepNum
        }

        // For url a/b/c.mp4 the path is c.mp4, and html content at a/site/index.html gives
        // site/index.html; with too few slashes the loop stops at index 0 and the whole url is
        // kept.
        item.path = url.substring(if (urlStart >= 0) urlStart else stepNum)
    }
}
