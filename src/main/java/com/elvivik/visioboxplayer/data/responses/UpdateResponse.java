/*
 * Holds a version name and code plus a url, size and md5 string.
 */
package com.elvivik.visioboxplayer.data.responses;

import java.io.Serializable;

public class UpdateResponse implements Serializable {
    public String versionName;
    public int versionCode;
    public String url;
    public long size;
    public String md5;
}
