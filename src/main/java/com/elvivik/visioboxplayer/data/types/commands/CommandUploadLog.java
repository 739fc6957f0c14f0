/*
 * Log-upload command; only the two-argument constructor sets the type string to TYPE, the empty
 * one leaves it null.
 */
package com.elvivik.visioboxplayer.data.types.commands;

public class CommandUploadLog extends Command<CommandUploadLog.Arguments> {

    public static final String TYPE = "upload-logs";

    public CommandUploadLog() {
    }

    public CommandUploadLog(int id, Arguments args) {
        super(id, TYPE, args);
    }

    public static class Arguments extends Command.BaseCommandArguments {
    }
}
