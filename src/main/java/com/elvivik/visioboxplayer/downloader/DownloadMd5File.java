package com.elvivik.visioboxplayer.downloader;

/**
 * The model class to pass the md5 hash of a downloading file
 */
public class DownloadMd5File extends DownloadFile {
    public final String md5;

    /**
     * @param url URl of the file for download
     * @param folder Local folder for set in file
     * @param name Name of the file for set in
     * @param ext Extension of the file will set after name
     * @param length Length of the file by bytes
     * @param md5Name MD5 of the file for check download data
     */
    public DownloadMd5File(String url, String folder, String name, String ext, long length, String md5Name) {
        super(url, folder, name, ext, length);
        this.md5 = md5Name;
        // Adds the md5 to the hash computed by the superclass; a null md5Name throws here.
        cachedHash = cachedHash ^ md5Name.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        // Equal only to another DownloadMd5File with the same length, name and md5.
        if (!(o instanceof DownloadMd5File)) return false;
        DownloadMd5File dm = (DownloadMd5File) o;
        return length == dm.length && name.equals(dm.name) && md5.equals(dm.md5);
    }
}
