/*
 * Command whose type is fixed to TYPE and whose arguments carry one url string.
 */
package com.elvivik.visioboxplayer.data.types.commands;

public class CommandSetEntrypoint extends Command<CommandSetEntrypoint.Arguments> {

    public static final String TYPE = "set-backend-url";

    public CommandSetEntrypoint(int id, Arguments args) {
        super(id, TYPE, args);
    }

    public static class Arguments extends Command.BaseCommandArguments {

        /**
         * Null until assigned; no constructor sets it.
         */
        public String url;
    }
}
