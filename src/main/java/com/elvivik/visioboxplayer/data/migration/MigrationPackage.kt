/*
 * Base for package migrations, where each subclass rewrites a sync content package in place and
 * returns whether it finished, sharing a helper that copies duration onto playback items.
 */
package com.elvivik.visioboxplayer.data.migration

import com.elvivik.visioboxplayer.data.responses.SyncResponse
import com.elvivik.visioboxplayer.data.types.content.ContentItem
import com.elvivik.visioboxplayer.data.types.content.PlaybackItem

abstract class MigrationPackage {
    abstract fun migration(contentPackage: SyncResponse.ContentPackage): Boolean

    // Copies the first content item's duration; returns true when there is none to copy
    protected fun applyContentDuration(item: PlaybackItem): Boolean {
        val contentItem = item.content_items[0]

        // A duration of zero or below counts as missing, so the caller stops.
        if (contentItem.content_item_data == null || contentItem.content_item_data.duration < 1) {
            return true
        }

        item.duration = contentItem.content_item_data.duration
        return false
    }
}
