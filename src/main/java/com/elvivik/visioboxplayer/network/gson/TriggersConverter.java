/*
 * Gson deserializer that reads the "type" string of a trigger object and hands the whole object to
 * Gson's context as ExternalTrigger or ScheduleTrigger. An unrecognised type is not tolerated: it
 * throws JsonParseException.
 */
package com.elvivik.visioboxplayer.network.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.elvivik.visioboxplayer.data.types.triggers.BaseTrigger;
import com.elvivik.visioboxplayer.data.types.triggers.ExternalTrigger;
import com.elvivik.visioboxplayer.data.types.triggers.ScheduleTrigger;

import java.lang.reflect.Type;
import java.util.HashMap;

public class TriggersConverter implements JsonDeserializer<BaseTrigger> {

    private static final HashMap<String, Class<? extends BaseTrigger>> TRIGGERS_MAPPER = new HashMap<String, Class<? extends BaseTrigger>>() {{
        put("external", ExternalTrigger.class);
        put("schedule", ScheduleTrigger.class);
    }};

    @Override
    public BaseTrigger deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // A JSON null maps to a null trigger before getAsJsonObject could throw.
        if (json.isJsonNull()) return null;

        JsonObject obj = json.getAsJsonObject();
        String type = obj.get("type").getAsString();

        Class<? extends BaseTrigger> triggerClass = TRIGGERS_MAPPER.get(type);
        // Example: {"type":"gps"} has no mapping and throws here.
        if (triggerClass == null) throw new JsonParseException("Unknown trigger!");

        return context.deserialize(json, triggerClass);
    }
}
