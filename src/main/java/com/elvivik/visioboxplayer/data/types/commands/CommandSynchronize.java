/*
 * Synchronize command: the constructor fixes the type string to TYPE; its arguments hold no
 * fields.
 */
package com.elvivik.visioboxplayer.data.types.commands;

public class CommandSynchronize extends Command<CommandSynchronize.Arguments> {

    public static final String TYPE = "synchronize";

    public CommandSynchronize(int id, Arguments args) {
        super(id, TYPE, args);
    }

    public static class Arguments extends Command.BaseCommandArguments {
    }
}
