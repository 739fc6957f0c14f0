/*
 * Runs remote commands so that each type has at most one running command, and records ids to
 * acknowledge. The public execute merges held commands into a batch and passes each id not yet run
 * to the private execute under mLocker. There, a command whose type is still busy waits in
 * mNextCommands; otherwise its ICommand is built, marked busy and started. The type stays busy
 * until removePriorityCommand frees it, and the held command is retried with the next batch.
 */
package com.elvivik.visioboxplayer.service

import android.util.Log.INFO
import com.elvivik.visioboxplayer.Config
import com.elvivik.visioboxplayer.commands.ICommand
import com.elvivik.visioboxplayer.commands.RebootCommand
import com.elvivik.visioboxplayer.commands.ScreenshotCommand
import com.elvivik.visioboxplayer.commands.SetEntrypointCommand
import com.elvivik.visioboxplayer.commands.SyncCommand
import com.elvivik.visioboxplayer.commands.UpdateDataCommand
import com.elvivik.visioboxplayer.commands.UploadLogCommand
import com.elvivik.visioboxplayer.components.log.Log
import com.elvivik.visioboxplayer.data.types.commands.Command
import com.elvivik.visioboxplayer.data.types.commands.CommandSetEntrypoint
import com.elvivik.visioboxplayer.data.types.commands.CommandSynchronize
import com.elvivik.visioboxplayer.data.types.commands.CommandUpdateData
import com.elvivik.visioboxplayer.utils.ArraysUtils

import java.util.LinkedList
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentSkipListSet

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class CommandManager @Inject constructor() {

    companion object {
        private const val LIMIT_CACHE = 2000
    }

    private val mLocker = Any()

    /**
     * Ids awaiting confirmation; a skip-list set keeps them unique and in ascending order, and
     * getAcknowledge returns them in that order.
     */
    private val mAcknowladge = ConcurrentSkipListSet<Int>()
    /**
     * Running command per type; its key set decides whether a new command of that type runs now or
     * waits.
     */
    private val mPriorityCommands = ConcurrentHashMap<String, ICommand>()
    private val mNextCommands = ConcurrentHashMap<String, Command<*>>()
    /**
     * Ids already run, so duplicates resent in later batches are skipped; in the batch path it is
     * only touched under mLocker.
     */
    private val mChache = LinkedHashSet<Int>()

    private fun addAcknowledge(id: Int) {
        if (id != -1) {
            mAcknowladge.add(id)
        }
    }

    /**
     * Incoming commands supersede held ones of the same type: with reboot id 5 held and reboot id
     * 9 arriving, id 5 is dropped. Held commands whose type is free again are appended to the
     * batch.
     */
    private fun addNextCommand(models: MutableCollection<Command<*>>) {
        for (model in models) {
            mNextCommands.remove(model.command)
        }

        for ((_, model) in mNextCommands) {
            val type = model.command
            if (!mPriorityCommands.containsKey(type)) {
                models.add(model)
            }
        }
    }

    private fun clearCache() {
        // Once 2000 ids are stored, the whole set is cleared rather than trimmed, so an id older
        // than that would run again if resent.
        if (mChache.size >= LIMIT_CACHE) {
            mChache.clear()
        }
    }

    private fun execute(model: Command<*>) {
        addAcknowledge(model.id)

        val type = model.command
        if (type == "synchronize")
            Config.lastSyncId = model.id

        // a command of this type is still running: keep the latest one to run later
        if (mPriorityCommands.containsKey(type)) {
            mNextCommands[type] = model
            return
        }

        // cached only once run, so a held command still runs when its type is free
        clearCache()
        mChache.add(model.id)

        var command: ICommand? = null
        // An unknown type builds nothing, but its id is already cached, so the same id sent again
        // is skipped.
        when (type) {
            "synchronize" -> command = SyncCommand(model.id)
            "reboot" -> command = RebootCommand(model.id)
            "set-backend-url" -> command = SetEntrypointCommand(model.id, (model as CommandSetEntrypoint).kwargs)
            "update-data" -> command = UpdateDataCommand(model.id, (model as CommandUpdateData).kwargs)
            "take-screenshot" -> command = ScreenshotCommand(model.id)
            "upload-logs" -> command = UploadLogCommand(model.id)
            else -> Log.println(INFO, CommandManager::class.java, "Unknown model received: %s", type)
        }

        if (command != null) {
            mPriorityCommands[type] = command
            mNextCommands.remove(type)
            command.start()
        }
    }

    fun cancel() {
        for ((_, priorityCommand) in mPriorityCommands) {
            priorityCommand.cancel()
        }
    }

    fun commandsConfirmed(ids: Collection<Int>?) {
        if (ids == null) return
        mAcknowladge.removeAll(ids)
    }

    fun execute(commands: Array<Command<*>>?) {
        val cmds = commands ?: emptyArray()
        val buffer: MutableList<Command<*>> = ArrayList()
        buffer.addAll(cmds)

        addNextCommand(buffer)

        for (command in buffer) {
            synchronized(mLocker) {
                if (!mChache.contains(command.id)) execute(command)
            }
        }
    }

    fun getAcknowledge(): IntArray? {
        val buffer = LinkedList<Int>()
        buffer.addAll(mAcknowladge)
        return ArraysUtils.IntegerListToIntArray(buffer)
    }

    fun removePriorityCommand(type: String) {
        mPriorityCommands.remove(type)
    }

    /**
     * Goes straight to the single-command path, so the run cache is not checked for this id.
     */
    fun startSyncCommand(id: Int) {
        execute(Command(id, "synchronize", CommandSynchronize.Arguments()))
    }
}
