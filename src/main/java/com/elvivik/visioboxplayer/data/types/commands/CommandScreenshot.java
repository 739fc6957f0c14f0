/*
 * Screenshot command; the two-argument constructor sets the type string to TYPE.
 */
package com.elvivik.visioboxplayer.data.types.commands;

public class CommandScreenshot extends Command<CommandScreenshot.Arguments> {

    public static final String TYPE = "take-screenshot";

    /**
     * Leaves command null rather than TYPE.
     */
    public CommandScreenshot() {
    }

    public CommandScreenshot(int id, Arguments args) {
        super(id, TYPE, args);
    }

    public static class Arguments extends Command.BaseCommandArguments {
    }
}
