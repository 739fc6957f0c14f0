/*
 * Describes one file to download: its source URL, its expected byte length and the local paths
 * derived from folder, name and extension.
 */
package com.elvivik.visioboxplayer.downloader;

public class DownloadFile {
    public final String name;
    public final String ext;
    public final long length;
    public final String url;
    public final String folder;
    public final String nameWithExtension;
    public final String fullPath;

    /**
     * Resume offset that DownloadManager sets from the existing temp file before it builds the
     * Range request.
     */
    long downloadedBytes = 0;

    /**
     * Partial data is written here and renamed to fullPath only once it is complete.
     */
    final String tempPath;

    int cachedHash;

    public DownloadFile(String url, String folder, String name, String ext, long length) {
        this.url = url;
        this.folder = folder;
        this.name = name;
        this.ext = ext;
        this.length = length;

        // Computed once here from the name and length that equals compares; both are final.
        cachedHash = name.hashCode() ^ Long.hashCode(length);

        // Plain concatenation, so folder must end with a separator; folder "/x/", name "a", ext
        // ".mp4" give "/x/a.mp4", with the temp file at "/x/a.tmp".
        nameWithExtension = name+ext;
        fullPath = folder + nameWithExtension;
        tempPath = folder + name + ".tmp";
    }

    @Override
    public boolean equals(Object o) {
        // Equality uses only name and length; url, folder and ext are ignored, so files that share
        // a name and a length count as duplicates in every set and map.
        if (!(o instanceof DownloadFile)) return false;
        DownloadFile dm = (DownloadFile) o;
        return length == dm.length && name.equals(dm.name);
    }

    @Override
    public int hashCode() {
        return cachedHash;
    }
}
