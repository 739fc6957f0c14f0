/*
 * Reply holding a pin, an entry point and a type string.
 */
package com.elvivik.visioboxplayer.data.types.ws;

import java.io.Serializable;

public class ActivateResponse implements Serializable {
    public String pin;
    public String entrypoint;
    public String type;
}
