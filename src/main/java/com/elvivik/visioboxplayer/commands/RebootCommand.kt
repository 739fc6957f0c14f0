/*
 * Handles a reboot command once per command id. If the id equals the application's lastRebootId,
 * it only logs completion; otherwise it records the id and asks the application to reboot. Either
 * way, the "reboot" priority command is then removed from commandManager.
 */
package com.elvivik.visioboxplayer.commands

import com.elvivik.visioboxplayer.MainApplication
import com.elvivik.visioboxplayer.components.log.Log

class RebootCommand(commandId: Int) : BaseCommand(commandId) {
    override fun start() {
        Log.println(
            4,
            SyncCommand::class.java,
            "Try reboot command id: %d",
            commandId
        )
        val app: MainApplication = MainApplication.getInstance()
        // Если уникальный id команды равен id последней перезагрузки, то пропускаем обработку
        if (app.lastRebootId == commandId) {
            Log.println(
                4,
                SyncCommand::class.java,
                "Complete reboot command, id: %d",
                commandId
            )
        } else {
            Log.println(
                4,
                SyncCommand::class.java,
                "Start reboot command id: %d",
                commandId
            )
            // The id is recorded before reboot() is called, so any later start() with the same id,
            // as seen through lastRebootId, takes the skip branch.
            app.lastRebootId = commandId
            app.reboot()
        }

        // Удаляем команду после выполнения из приоритетных команд
        commandManager.removePriorityCommand("reboot")
    }
}
