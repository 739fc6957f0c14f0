/*
 * Gson deserializer that picks a concrete Command subclass from the object's "command" string and
 * lets Gson's context fill in that subclass. Names missing from the table do not fail; they become
 * a plain Command that keeps only the id, with the name "unknown".
 */
package com.elvivik.visioboxplayer.network.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.elvivik.visioboxplayer.data.types.commands.Command;
import com.elvivik.visioboxplayer.data.types.commands.CommandPower;
import com.elvivik.visioboxplayer.data.types.commands.CommandReboot;
import com.elvivik.visioboxplayer.data.types.commands.CommandScreenshot;
import com.elvivik.visioboxplayer.data.types.commands.CommandSetEntrypoint;
import com.elvivik.visioboxplayer.data.types.commands.CommandSynchronize;
import com.elvivik.visioboxplayer.data.types.commands.CommandUpdateData;
import com.elvivik.visioboxplayer.data.types.commands.CommandUploadLog;

import java.lang.reflect.Type;
import java.util.HashMap;

public class CommandDeserializer implements JsonDeserializer<Command> {
    /**
     * Maps each command name to its class; a new command type needs an entry here, or it falls
     * through to the unknown case below.
     */
    private static final HashMap<String, Class<? extends Command>> sCOMMANDS_MAPPER = new HashMap<String, Class<? extends Command>>() {{
        put("set-power", CommandPower.class);
        put("reboot", CommandReboot.class);
        put("synchronize", CommandSynchronize.class);
        put("set-backend-url", CommandSetEntrypoint.class);
        put("take-screenshot", CommandScreenshot.class);
        put("update-data", CommandUpdateData.class);
        put("upload-logs", CommandUploadLog.class);
    }};


    @Override
    public Command deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // A JSON null gives a null Command before getAsJsonObject could throw.
        if (json.isJsonNull()) return null;

        JsonObject obj = json.getAsJsonObject();
        String command_name =  obj.get("command").getAsString();
        Class<? extends Command> commandClass = sCOMMANDS_MAPPER.get(command_name);
        if (commandClass != null) {
            return context.deserialize(json, commandClass);
        }

        // Example: {"command":"foo","id":7} gives new Command(7, "unknown", null), and every other
        // field is dropped.
        int id = obj.get("id").getAsInt();
        return new Command(id, "unknown", null);
    }
}
