package com.elvivik.visioboxplayer.commands;

/**
 * A server command run by CommandManager.
 */
public interface ICommand {
    void start();

    /**
     * BaseCommand's default does nothing.
     */
    void cancel();
}
