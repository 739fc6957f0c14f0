/*
 * Applies a set-backend-url command by storing the new URL in Config.entrypoint, then rebooting
 * only if the URL really changed. The priority command is removed before any reboot starts.
 */
package com.elvivik.visioboxplayer.commands

import com.elvivik.visioboxplayer.Config
import com.elvivik.visioboxplayer.MainApplication
import com.elvivik.visioboxplayer.components.log.Log
import com.elvivik.visioboxplayer.data.types.commands.CommandSetEntrypoint

class SetEntrypointCommand(commandId: Int, private val kwargs: CommandSetEntrypoint.Arguments) :
    BaseCommand(commandId) {
    override fun start() {
        Log.println(
            4,
            SetEntrypointCommand::class.java,
            "Try set-enrypoint command id: %d",
            commandId
        )
        var needReboot = false

        // Изменение пути
        val oldEntrypoint = Config.entrypoint.trimEnd('/')
        // Trailing slashes are trimmed on both sides, so "a/b/" and "a/b" compare equal and cause
        // no reboot; the stored value keeps no trailing slash.
        val newEntrypoint: String =
            kwargs.url.trimEnd('/')
        if (oldEntrypoint != newEntrypoint) {
            Config.entrypoint = newEntrypoint
            needReboot = true
        }
        Log.println(
            4,
            SetEntrypointCommand::class.java,
            "Complete set-enrypoint command id: %d",
            commandId
        )

        // Удаляем команду после выполнения из приоритетных команд
        commandManager.removePriorityCommand("set-backend-url")
        if (needReboot) {
            // Reboot для применения изменений, если они были
            MainApplication.getInstance().reboot()
        }
    }
}
