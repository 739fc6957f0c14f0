/*
 * Keeps one started DataClient for each key in the set passed to update. Clients whose keys have
 * left the set are removed from the map and destroyed. Clients are then created and started for
 * keys not already present.
 */
package com.elvivik.visioboxplayer.service

import java.util.LinkedList
import java.util.concurrent.ConcurrentHashMap

/**
 * Сервис, держащий запущенные клиенты данных по набору используемых ключей.
 */
class StreamDataService(private val mPackageService: DefaultPackageService) {
    private val mClients: MutableMap<String, DataClient> = ConcurrentHashMap()

    fun update(used: MutableCollection<String>) {
        val remove: MutableList<String> = LinkedList()

        mClients.forEach{
            val url = it.key

            // The caller's collection is mutated: keys that already have a client are removed, so
            // afterwards it holds only the newly requested keys.
            if (used.contains(url)) used.remove(url)
            else remove.add(url)
        }

        remove.forEach{
            val item = mClients[it]
            mClients.remove(it)
            item?.destroy()
        }

        used.forEach { url ->
            val dataClient = try {
                DataClient(url, mPackageService)
            } catch (e: Exception) {
                // A key whose client fails to construct is skipped and stays out of the map, so
                // the next update tries it again.
                return@forEach
            }
            dataClient.start()
            mClients.put(url, dataClient)
        }
    }
}
