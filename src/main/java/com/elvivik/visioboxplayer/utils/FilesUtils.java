/*
 * Stateless file-system helpers: creating directories, listing usable storage roots with their
 * free and total space, formatting sizes, computing a file's MD5 checksum and taking the extension
 * from a url. No helper depends on another.
 */
package com.elvivik.visioboxplayer.utils;

import android.content.Context;
import android.os.Environment;
import android.text.format.Formatter;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;

public class FilesUtils {

    /**
     * Sizes are in bytes: free is the space this app can use, and total is the size of the volume.
     */
    public static class StorageInfo {
        public String path;
        public long free;
        public long total;
    }

    /**
     * True when the directory exists afterwards.
     */
    public static boolean mkdirsIfNotExists(String path) {
        File dir = new File(path);
        // Returns false when creation fails, for example when a plain file already sits at that
        // path.
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * The app's internal files dir, each external files dir, then the primary external storage,
     * keyed by path in that order; missing entries are skipped.
     */
    public static Map<String, StorageInfo> getExternalPaths(Context context) {
        Map<String, StorageInfo> paths = new LinkedHashMap<>();
        addStorage(paths, context.getFilesDir());
        // getExternalFilesDirs can hold null for a volume that is not available, and addStorage
        // skips those.
        for (File dir : context.getExternalFilesDirs(null)) {
            addStorage(paths, dir);
        }
        addStorage(paths, Environment.getExternalStorageDirectory());
        return paths;
    }

    private static void addStorage(Map<String, StorageInfo> paths, File dir) {
        // The first entry for a path wins, so a storage found twice appears once, in its first
        // position.
        if (dir == null || !dir.isDirectory() || paths.containsKey(dir.getPath())) {
            return;
        }
        StorageInfo info = new StorageInfo();
        info.path = dir.getPath();
        info.free = dir.getUsableSpace();
        info.total = dir.getTotalSpace();
        paths.put(info.path, info);
    }

    public static String formatSize(Context context, long size, boolean shortFormat) {
        return shortFormat ? Formatter.formatShortFileSize(context, size) : Formatter.formatFileSize(context, size);
    }

    public static String getMD5Checksum(String path) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        // The file is read in 8 KB pieces, so a large video is hashed without loading it whole; a
        // missing file throws.
        try (InputStream in = new FileInputStream(path)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                digest.update(buffer, 0, count);
            }
        }
        return Utils.toHex(digest.digest());
    }

    public static boolean fileExist(String path) {
        return new File(path).exists();
    }

    /**
     * The extension of the url's last path segment with its dot (".mp4"), or "" if there is none.
     */
    public static String getFileExtension(String url) {
        // Query and fragment are cut off first, so a dot in them is not taken for an extension.
        // Example: .../clip.mp4?v=1.2 gives ".mp4", and .../dir.v2/clip gives "".
        String path = url;
        int end = path.indexOf('?');
        if (end >= 0) path = path.substring(0, end);
        end = path.indexOf('#');
        if (end >= 0) path = path.substring(0, end);
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot >= 0 ? name.substring(dot) : "";
    }
}
