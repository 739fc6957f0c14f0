/*
 * Runs the same duration checks as the V0 migration over fillers and trigger playback items, but
 * shortens each content item's existing path instead of reading a file url, and does no VAST
 * expansion. The first item without a positive duration returns false, with earlier changes kept.
 */
package com.elvivik.visioboxplayer.data.migration

import com.elvivik.visioboxplayer.data.responses.SyncResponse
import com.elvivik.visioboxplayer.data.types.content.ContentItem

class MigrationPackageV1 : MigrationPackage() {

    private fun setPath(item: ContentItem) {
        if (item.path == null) return

        // Keep the last path segment, or the last two for html content
        var count = if (item.type == "html") 2 else 1
        val url = item.path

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

        item.path = url.substring(if (urlStart >= 0) urlStart else stepNum)
    }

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
            for (item in trigger.playback_items) {
                if (applyContentDuration(item)) return false
                for (contentItem in item.content_items) {
                    setPath(contentItem)
                }
            }
        }

        return true
    }
}
