/*
 * Computes the MD5 digest of a file's bytes and writes it in upper-case hex through
 * HashUtils.toHex.
 */
package com.fenlanor.openui.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * MD5 of a file, to check a download against the server's checksum.
 */
public class Md5Util {

    /**
     * Upper-case hex, or "" when the file is missing or unreadable.
     */
    public static String getFileMd5(String path) {
        File file = new File(path);
        // A missing path or a directory gives "" without opening anything.
        if (!file.isFile()) {
            return "";
        }
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Reading in 8 KB chunks keeps memory use flat however large the file is.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
            return HashUtils.toHex(digest.digest());
        } catch (Exception e) {
            // Any read or digest failure also yields "", which never equals a 32-character
            // checksum. try-with-resources closes the stream in every case.
            return "";
        }
    }
}
