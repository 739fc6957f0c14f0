/*
 * Serializable base for programmatic platform entries: a type string plus data typed by the
 * parameter.
 */
package com.elvivik.visioboxplayer.data.types.programmatics;

import java.io.Serializable;

public class BaseProgrammatic<Data extends BaseProgrammatic.BaseProgrammaticData> implements Serializable {

    public String type;
    public Data data;

    public static class BaseProgrammaticData implements Serializable {
    }
}
