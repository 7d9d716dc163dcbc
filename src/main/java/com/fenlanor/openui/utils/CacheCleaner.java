/*
 * Removes the contents of a folder depth first and leaves the folder itself.
 */
package com.fenlanor.openui.utils;

import java.io.File;

/**
 * Deletes what a cache folder holds; the folder itself stays.
 */
public class CacheCleaner {

    public static void clean(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Subfolders are emptied before their own delete, since a folder with content
                // cannot be deleted. Failed deletes are ignored.
                clean(file);
            }
            file.delete();
        }
    }
}
