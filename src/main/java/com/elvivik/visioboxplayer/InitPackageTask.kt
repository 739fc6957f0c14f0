/*
 * An AsyncTask that runs the package service's init on a background thread and then may start a
 * sync command. If init fails, the failure is logged and the sync starts from id 0 instead of the
 * last sync id from Config.
 */
package com.elvivik.visioboxplayer

import android.os.AsyncTask

import android.util.Log.ERROR
import com.elvivik.visioboxplayer.components.log.Log
import com.elvivik.visioboxplayer.service.CommandManager
import com.elvivik.visioboxplayer.service.DefaultPackageService

/**
 * Init package data in background thread.
 */
class InitPackageTask(private val mPackageService: DefaultPackageService, private val mCommandManager: CommandManager) : AsyncTask<Void, Void, Void>() {
    private val mConfig: Config

    init {
        mConfig = Config
    }

    protected fun initPackage(vararg params: Void): Void? {
        var id = mConfig.lastSyncId

        try {
            mPackageService.init()
        } catch (ex: Exception) {
            Log.println(ERROR, AppActivity::class.java, "First init package data fail: %s", ex.message)

            id = 0
        }

        // Example: with lastSyncId -1, a successful init and a packageId of 5, no sync starts.
        // With a packageId of -1, the sync starts with id -1.
        if (id > -1 || mPackageService.packageId == -1) {
            mCommandManager.startSyncCommand(id)
        }
        return null
    }

    override fun doInBackground(vararg params: Void): Void? {
        return initPackage(*params)
    }
}
