/*
 * A single shared store of the faces seen right now, keyed by face id in a ConcurrentHashMap.
 * addFace keeps the first record for an id and ignores repeats. audience returns a snapshot array.
 * removeFaces keeps only the ids it is given, and an empty set removes everything.
 */
package com.elvivik.visioboxplayer

import com.elvivik.visioboxplayer.data.requests.SGRequest

import java.util.concurrent.ConcurrentHashMap

/**
 * Всего один экземпляр для хранения текущей аудитории
 */
class FaceAudience private constructor() {
    private val faces: ConcurrentHashMap<Int, SGRequest.Measurements.Audience> = ConcurrentHashMap()

    fun addFace(id: Int, age: Int, gender: String) {
        if (faces[id] != null) {
            return
        }

        val audience = SGRequest.Measurements.Audience()
        audience.gender = gender
        audience.age = age

        faces[id] = audience
    }

    val audience: Array<SGRequest.Measurements.Audience>
        get() {
            return faces.values.toTypedArray()
        }

    fun removeFaces(ids: Set<Int>) {
        if (ids.isEmpty()) {
            faces.clear()
            return
        }

        // A ConcurrentHashMap lets entries be removed while its keys are being iterated.
        for (id in faces.keys()) {
            if (!ids.contains(id)) {
                faces.remove(id)
            }
        }
    }

    companion object {
        private val mInstance = FaceAudience()

        val instance: FaceAudience = mInstance
    }
}
