/*
 * Reboot command: the constructor fixes the type string to TYPE, and its arguments carry no
 * fields.
 */
package com.elvivik.visioboxplayer.data.types.commands;

public class CommandReboot extends Command<CommandReboot.Arguments> {

    public static final String TYPE = "reboot";

    public CommandReboot(int id, Arguments kwargs) {
        super(id, TYPE, kwargs);
    }

    public static class Arguments extends Command.BaseCommandArguments {
    }
}
