package com.elvivik.visioboxplayer.commands;

import com.elvivik.visioboxplayer.MainApplication;
import com.elvivik.visioboxplayer.api.Backend;
import com.elvivik.visioboxplayer.service.CommandManager;

import javax.inject.Inject;

/**
 * Common part of the commands. The constructor fills the shared fields, so subclasses that never
 * inject themselves (the Kotlin ones) still get commandManager and dataSource.
 */
public abstract class BaseCommand implements ICommand {
    protected int commandId;

    @Inject
    protected CommandManager commandManager;

    @Inject
    protected Backend dataSource;

    public BaseCommand(int commandId) {
        this.commandId = commandId;
        // Injects as BaseCommand, so only these two fields are filled and any @Inject fields of
        // subclasses stay unset.
        MainApplication.getInstance().getAppComponent().inject(this);
    }

    @Override
    public abstract void start();

    /**
     * Does nothing by default. Commands that can be stopped override it.
     */
    @Override
    public void cancel() {
    }
}
