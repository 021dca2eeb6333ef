/*
 * exists counts null as missing; createDir returns false when the folder already exists, as
 * File.mkdirs reports.
 */
package cn.uc.gamesdk.util;

import java.io.File;

public class FileUtil {
    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean createDir(String path) {
        return new File(path).mkdirs();
    }
}
