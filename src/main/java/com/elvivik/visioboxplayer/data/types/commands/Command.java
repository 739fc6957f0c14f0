/*
 * Generic serializable command: an int id, a type string and an argument object whose class is
 * bound by the type parameter.
 */
package com.elvivik.visioboxplayer.data.types.commands;

import java.io.Serializable;

public class Command<Arguments extends Command.BaseCommandArguments> implements Serializable {

    public int id;
    public String command;
    public Arguments kwargs;

    /**
     * Leaves id 0 and both references null.
     */
    public Command() {
    }

    public Command(int id, String command, Arguments kwargs) {
        this.id = id;
        this.command = command;
        this.kwargs = kwargs;
    }

    public static abstract class BaseCommandArguments implements Serializable {

    }
}
