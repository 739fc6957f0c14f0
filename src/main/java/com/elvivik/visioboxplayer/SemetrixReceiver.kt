/*
 * Receives broadcasts carrying a JSON list of detected persons. Each person is forwarded to the
 * shared face history and audience with gender and age normalised. After the list is processed,
 * the set of ids it contained goes to audience.removeFaces. A JSON error stops processing where it
 * occurred and skips that call.
 */
package com.elvivik.visioboxplayer

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import org.json.JSONException
import org.json.JSONObject

class SemetrixReceiver : BroadcastReceiver() {

    private val audience: FaceAudience

    private val history: FaceHistory

    init {

        audience = FaceAudience.instance

        history = FaceHistory.instance

    }

    override fun onReceive(context: Context, intent: Intent) {

        val extra = intent.extras

        if (extra != null) {

            val json = extra.getString("persons")

            try {

                val jsonObject = JSONObject(json)

                val jsonArray = jsonObject.getJSONArray("persons")

                val ids = HashSet<Int>()

                if (jsonArray != null) {

                    val len = jsonArray.length()

                    for (i in 0 until len) {

                        val person = jsonArray.getJSONObject(i)

                        val id = person.getInt("id")

                        // Gender becomes its first letter in upper case; for example, "male" gives
                        // "M".
                        val gender = ("" + Character.toUpperCase(person.getString("gender")[0]))

                        // age group mapped to a representative age, unknown groups count as 60
                        var age = 60

                        when (person.getString("age")) {

                            "young" -> age = 25

                            "adult" -> age = 45

                            "kids" -> age = 10

                        }

                        history.update(id, age, gender)

                        audience.addFace(id, age, gender)

                        ids.add(id)

                    }

                }

                // Runs even for an empty person list, in which case it passes an empty set.
                audience.removeFaces(ids)

            } catch (e: JSONException) {

                e.printStackTrace()

            }

        }

    }

}
