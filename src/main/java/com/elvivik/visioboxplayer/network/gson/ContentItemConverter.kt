/*
 * Gson deserializer that turns a content item JSON object into a ContentItem, returning null for
 * JSON null or for any "type" not listed in CONTENT_ITEM_MAPPER. Scalar fields are copied
 * directly, while the first entry of "files" and the "playback_item_data" object are handed to the
 * Gson context. "content_item_data" is deserialized as the class the mapper picks for the type. A
 * local duration is gathered first from the file's data and then from content_item_data, and a
 * positive result is written into content_item_data last.
 */
package com.elvivik.visioboxplayer.network.gson

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.elvivik.visioboxplayer.data.types.content.ContentItem
import java.lang.reflect.Type

class ContentItemConverter : JsonDeserializer<ContentItem> {

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): ContentItem? {
        if (json.isJsonNull) return null
        val jsonObject: JsonObject = json.asJsonObject

        val itemType = jsonObject["type"]?.asString
        CONTENT_ITEM_MAPPER[itemType]?.let {
            val contentItem = ContentItem()
            contentItem.type = itemType

            val path = jsonObject["path"]
            contentItem.path = path?.asString

            val fileId = jsonObject["file_id"]
            // An absent file_id becomes 0; parsing the first file's id below may replace it.
            contentItem.file_id = fileId?.asLong ?: 0L

            var duration = 0.0
            val files = jsonObject["files"]?.asJsonArray
            files?.let {
                if (it.size() > 0) {
                    val filesArr =
                        context.deserialize<Array<ContentItem.File>?>(files, Array<ContentItem.File>::class.java)

                    filesArr?.let {
                        if(it.isNotEmpty()) {
                            // Only the first deserialized file is kept, and later entries are
                            // ignored.
                            contentItem.file = it[0]
                            // A file id of the form "<prefix>-<number>" overrides file_id
                            it[0].id?.split("-")?.let { idList ->
                                if (idList.size == 2) {
                                    try {
                                        contentItem.file_id = idList[1].toLong()
                                    } catch (e: Exception) {
                                    }
                                }
                            }
                            contentItem.file?.data?.let {
                                duration = it.duration
                            }
                        }
                    }
                }
            }


            val playbackItemDataObject = jsonObject["playback_item_data"]?.asJsonObject
            playbackItemDataObject?.let {
                val playbackItemData =
                    context.deserialize<ContentItem.PlaybackItemData>(
                        it,
                        ContentItem.PlaybackItemData::class.java
                    )
                contentItem.playback_item_data = playbackItemData
            }

            val contentItemDataObject = jsonObject["content_item_data"]?.asJsonObject
            contentItemDataObject?.let { contentItemData ->
                val durationObj = contentItemData["duration"]
                durationObj?.let {
                    try {
                        // A numeric duration here replaces the one taken from the file data.
                        duration = it.asDouble
                    } catch (e: Exception) {
                        // A non-numeric "auto" duration is dropped before deserializing
                        try {
                            if (it.asString == "auto") {
                                contentItemData.remove("duration")
                            }
                        } catch (e: Exception) {
                        }
                    }
                }
                // Here it is the class CONTENT_ITEM_MAPPER returned for the type, because the
                // lambdas in between either name their parameter or have already closed.
                contentItem.content_item_data =
                    context.deserialize<ContentItem.ContentItemData>(contentItemData, it)

                if (duration > 0 && contentItem.content_item_data == null) {
                    contentItem.content_item_data = ContentItem.ContentItemData()
                }

                // For example, a file duration of 12.5 with a content_item_data duration of "auto"
                // ends as 12.5: "auto" fails asDouble, is removed, and the kept value is written
                // here. Without a content_item_data object this step never runs.
                if (duration > 0) {
                    contentItem.content_item_data?.duration = duration
                }
            }

            return contentItem
        }
        return null
    }

    companion object {
        private val CONTENT_ITEM_MAPPER = hashMapOf(
            "audio" to ContentItem.ContentItemData::class.java,
            "video" to ContentItem.ContentItemData::class.java,
            "image" to ContentItem.ContentItemData::class.java,
            "video_stream" to ContentItem.StreamVideoItemData::class.java,
            "html" to ContentItem.HtmlContentItemData::class.java,
            "vast" to ContentItem.VastContentItemData::class.java
        )
    }
}
