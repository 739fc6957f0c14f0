/*
 * Scans a JSON payload for objects carrying a numeric "$playback-data" field and records those
 * numbers as ids that exist can look up. create must run first: it hashes the payload's text,
 * wraps the payload under key "d" so that it is visited as an entry value like any nested one, and
 * runs the recursive scan. The scan also raises a flag on any non-empty nested object or any array
 * element.
 */
package com.elvivik.visioboxplayer.medias;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DataInfo {
    public final JsonElement data;

    private static final String PLAYBACK_DATA = "$playback-data";

    private boolean mIsData = false;
    /**
     * Stays -1 until create runs; after that it is the hash of the payload's JSON text, so equal
     * text gives equal hashes.
     */
    private int mHash = -1;

    private final HashSet<Long> set = new HashSet<>();

    DataInfo(JsonElement data) {
        this.data = data;
    }

    private void dfs(final JsonElement elem, final int level) {
        if(elem == null) {
            return;
        }
        if(elem.isJsonObject()) {
            final Set<Map.Entry<String, JsonElement>> entrySet = elem.getAsJsonObject().entrySet();
            for(Map.Entry<String, JsonElement> entry: entrySet) {
                final JsonElement value = entry.getValue();
                if(value == null) {
                    continue;
                }
                if (value.isJsonObject()) {
                    final JsonObject obj = value.getAsJsonObject();
                    if(!mIsData && obj.size() > 0) {
                        mIsData = true;
                    }
                    // An object whose marker is a primitive is a leaf: its id is taken if numeric,
                    // and its other fields are not searched.
                    final JsonElement t = obj.get(PLAYBACK_DATA);
                    if(t == null || !t.isJsonPrimitive()) {
                        dfs(value, level + 1);
                        continue;
                    }
                    final JsonPrimitive pd = t.getAsJsonPrimitive();
                    if(pd.isNumber()) {
                        // Numbers are truncated to long, so a marker of 12.7 is stored as 12.
                        final Long id = pd.getAsNumber().longValue();
                        set.add(id);
                    }
                } else {
                    // Arrays recurse here; primitives and JSON null fall through both branches
                    // without effect.
                    dfs(value, level + 1);
                }
            }
        }
        else if(elem.isJsonArray()) {
            final JsonArray arr = elem.getAsJsonArray();
            for(JsonElement e: arr) {
                if(!mIsData) {
                    mIsData = true;
                }
                if(!e.isJsonObject()) {
                    continue;
                }
                final JsonObject obj = e.getAsJsonObject();
                final JsonElement t = obj.get(PLAYBACK_DATA);
                if(t == null || !t.isJsonPrimitive()) {
                    dfs(obj, level + 1);
                    continue;
                }
                final JsonPrimitive pd = t.getAsJsonPrimitive();
                if(pd.isNumber()) {
                    final Long id = pd.getAsNumber().longValue();
                    set.add(id);
                }
            }
        }
    }

    public DataInfo create() {
        if(data == null) {
            return null;
        }
        mHash = data.toString().hashCode();
        final JsonObject obj = new JsonObject();
        obj.add("d", data);
        dfs(obj, 0);
        return this;
    }

    public boolean exist(long richContentId) {
        return set.contains(richContentId);
    }

    @Override
    public int hashCode() {
        return mHash;
    }
}
