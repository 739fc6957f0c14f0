/*
 * Programmatic entry for TYPE whose data holds two URL strings and a Gson JSON object of actions.
 */
package com.elvivik.visioboxplayer.data.types.programmatics;

import com.google.gson.JsonObject;

public class VastProgrammatic extends BaseProgrammatic<VastProgrammatic.Data> {

    public static final String TYPE = "vast";

    public static class Data extends BaseProgrammaticData {

        public String url;
        public String sensor_gate_url;
        public JsonObject actions;
    }
}
