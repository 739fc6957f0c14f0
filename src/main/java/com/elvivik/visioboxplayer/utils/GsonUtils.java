/*
 * Deep-copies a Gson tree and passes null through, so changes to the copy leave the source alone.
 */
package com.elvivik.visioboxplayer.utils;

import com.google.gson.JsonElement;

public class GsonUtils {

    public static JsonElement deepCopy(JsonElement element) {
        return element == null ? null : element.deepCopy();
    }
}
