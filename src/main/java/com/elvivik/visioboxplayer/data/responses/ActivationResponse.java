/*
 * Response whose configuration holds orientation, timezone, access token, device id and backend
 * URL, all as public fields with no logic.
 */
package com.elvivik.visioboxplayer.data.responses;

import java.io.Serializable;

@SuppressWarnings("FieldMayBeFinal")
public class ActivationResponse implements Serializable {
    public Configuration configuration;

    public static class Configuration implements Serializable {

        public String orientation;
        public String timezone;
        public String access_token;
        public int device_id;
        public String backend_url;
    }
}
