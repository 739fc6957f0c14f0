/*
 * Pairs a File with its MD5 checksum, computed at construction and again by reChecksum.
 */
package com.elvivik.visioboxplayer.extension;

import com.elvivik.visioboxplayer.utils.FilesUtils;

import java.io.File;

public class Md5File extends File {

    public String md5;
    public boolean isMd5 = false;

    public Md5File(String pathname) {
        super(pathname);
        createMd5();
    }

    private void createMd5() {
        if (exists()) {
            try {
                md5 = FilesUtils.getMD5Checksum(getPath());
                isMd5 = true;
            } catch (Exception e) {
            }
        }
    }

    public void reChecksum() {
        // Cleared first so a missing file or a failed hash leaves isMd5 false, though md5 keeps
        // its old value.
        isMd5 = false;
        createMd5();
    }
}
