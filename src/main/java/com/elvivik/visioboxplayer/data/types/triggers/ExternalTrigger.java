/*
 * Trigger data for the "external" kind, which holds a list of events, each with a type, a URL and
 * a data string.
 */
package com.elvivik.visioboxplayer.data.types.triggers;

import java.io.Serializable;

public class ExternalTrigger extends BaseTrigger<ExternalTrigger.Data> {
    public static final String TYPE = "external";

    public class Data extends BaseTriggerData {
        public Event[] events = {};

        public class Event implements Serializable{
            public String type;
            public String url;
            public String data;

        }
    }
}
