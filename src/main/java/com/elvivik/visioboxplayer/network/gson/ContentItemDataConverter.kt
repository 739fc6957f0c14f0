/*
 * Gson deserializer that builds a ContentItemData by hand from only "duration" and "play_audio",
 * ignoring any other keys.
 */
package com.elvivik.visioboxplayer.network.gson

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.elvivik.visioboxplayer.data.types.content.ContentItem
import java.lang.reflect.Type

class ContentItemDataConverter : JsonDeserializer<ContentItem.ContentItemData> {

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext?
    ): ContentItem.ContentItemData? {
        if (json.isJsonNull) return null
        // asJsonObject throws for arrays and primitives, so only objects reach the block below.
        val jsonObject: JsonObject? = json.asJsonObject

        return jsonObject?.let {
            val durationElement = it["duration"]
            val contentItemData = ContentItem.ContentItemData()
            durationElement?.let { duration ->
                try {
                    contentItemData.duration = duration.asDouble
                } catch (e: Exception) {
                }

                if (contentItemData.duration == -1.0) {
                    try {
                        if (duration.asString == "auto") {
                            contentItemData.duration = -1.0
                        }
                    } catch (e: Exception) {
                    }
                }
            }

            // A missing play_audio key defaults to false.
            contentItemData.play_audio = it["play_audio"]?.asBoolean ?: false

            contentItemData
        }
    }
}
