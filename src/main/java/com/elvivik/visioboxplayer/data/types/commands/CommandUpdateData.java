/*
 * Update-data command carrying an id, a version number and an arbitrary Gson JSON tree as its
 * arguments.
 */
package com.elvivik.visioboxplayer.data.types.commands;

import com.google.gson.JsonElement;

public class CommandUpdateData extends Command<CommandUpdateData.Arguments> {

    public static final String TYPE = "update-data";

    public CommandUpdateData(int id, Arguments args) {
        super(id, TYPE, args);
    }

    public static class Arguments extends Command.BaseCommandArguments {

        /**
         * Distinct from the command's own int id.
         */
        public long id;
        public int version;
        public JsonElement data;

        /**
         * The only constructor, so arguments cannot be built without all three values.
         */
        public Arguments(long id, int version, JsonElement data) {
            this.id = id;
            this.version = version;
            this.data = data;
        }
    }
}
