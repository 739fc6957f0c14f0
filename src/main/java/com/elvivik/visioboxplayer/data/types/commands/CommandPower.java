/*
 * Power command whose constructor fixes the type string to TYPE and whose arguments hold one on
 * flag.
 */
package com.elvivik.visioboxplayer.data.types.commands;

public class CommandPower extends Command<CommandPower.Arguments> {

    public static final String TYPE = "set-power";

    public CommandPower(int id, Arguments kwargs) {
        super(id, TYPE, kwargs);
    }

    public static class Arguments extends Command.BaseCommandArguments {

        public boolean on;

        /**
         * Leaves on false.
         */
        public Arguments() {
        }

        public Arguments(boolean on) {
            this.on = on;
        }

    }
}
