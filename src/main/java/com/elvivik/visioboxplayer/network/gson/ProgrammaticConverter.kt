/*
 * Gson deserializer for BaseProgrammatic that reads the "type" field and hands the whole object
 * back to the Gson context as the matching concrete class.
 */
package com.elvivik.visioboxplayer.network.gson

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.elvivik.visioboxplayer.data.types.programmatics.BaseProgrammatic
import com.elvivik.visioboxplayer.data.types.programmatics.VastProgrammatic
import com.elvivik.visioboxplayer.data.types.programmatics.YandexProgrammatic
import java.lang.reflect.Type

class ProgrammaticConverter : JsonDeserializer<BaseProgrammatic<*>> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): BaseProgrammatic<*>? {
        if (json.isJsonNull) {
            return null
        }

        val jsonObject = json.asJsonObject
        val platform = jsonObject["type"].asString
        // A type not listed in PLATFORMS, such as "other", yields null rather than an error.
        return PLATFORMS[platform]?.let {
            context.deserialize(json, it)
        }
    }

    companion object {
        /**
         * Keys must match the JSON "type" value exactly, including case.
         */
        private val PLATFORMS = hashMapOf(
                "vast" to VastProgrammatic::class.java,
                "yandex" to YandexProgrammatic::class.java
        )
    }
}
