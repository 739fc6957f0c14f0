/*
 * Outgoing message whose type is always "info".
 */
package com.elvivik.visioboxplayer.data.types.ws;

import java.io.Serializable;

public class ActivateInfo implements Serializable{
    public String type = "info";
}
