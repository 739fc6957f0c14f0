/*
 * Holds a pin and platform pair, set through the constructor or directly through the public
 * fields.
 */
package com.elvivik.visioboxplayer.data.requests;

public class ActivateRequest {

    public String pin;

    public String platform;

    public ActivateRequest() {
        super();
    }

    public ActivateRequest(String pin, String platform) {
        super();
        this.pin = pin;
        this.platform = platform;
    }
}
