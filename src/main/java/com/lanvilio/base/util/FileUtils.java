package com.lanvilio.base.util;

import java.io.File;

public class FileUtils {
    /**
     * Deletes a file, or a directory with everything in it.
     *
     * @return true when nothing of it is left
     */
    public static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete() || !file.exists();
    }
}
