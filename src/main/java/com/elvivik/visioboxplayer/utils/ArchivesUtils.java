/*
 * Extracts a zip archive to disk, entry by entry, with a path check on each entry. unZip streams
 * entries from a ZipInputStream and rejects any entry whose resolved path would leave the target
 * directory. It creates directories as needed and writes each file through copy, reusing one 8 KB
 * buffer for every entry.
 */
package com.elvivik.visioboxplayer.utils;

import static android.util.Log.ERROR;

import com.elvivik.visioboxplayer.components.log.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ArchivesUtils {

    /**
     * Unpacks the zip into destDir; false when the archive cannot be read or an entry would land
     * outside destDir.
     */
    public static boolean unZip(String destDir, String zipPath) {
        File dest = new File(destDir);
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath))) {
            // The trailing separator stops a sibling such as /data/outside from passing as inside
            // /data/out; an entry like ../x resolves outside and ends the call with false. Entries
            // written before that point stay on disk.
            String destCanonical = dest.getCanonicalPath() + File.separator;
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File file = new File(dest, entry.getName());
                if (!file.getCanonicalPath().startsWith(destCanonical)) {
                    throw new IOException("Entry outside of the target dir: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parents are created here too, because an archive may list a file without a
                // separate entry for its directory.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    copy(zip, out, buffer);
                }
            }
            return true;
        } catch (IOException e) {
            Log.println(ERROR, ArchivesUtils.class, "Unzip %s failed: %s", zipPath, e.getMessage());
            return false;
        }
    }

    private static void copy(InputStream in, OutputStream out, byte[] buffer) throws IOException {
        int count;
        // The zip stream returns -1 at the end of the current entry, so each call copies one entry
        // only.
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }
}
