package cn.cyrenia.findnatural.utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * 缓存工具类
 *
 * The plain cache lives in BasePath + "data/", one file a key, and is emptied by cache cleaning.
 * The important cache (channel list, the user's hidden channels) lives in BasePath + "important/",
 * which cleaning keeps. A key with no entry reads as "".
 */
public class CacheUtils {

    public static String getCache(String key) {
        return read(new File(UrlUtils.BasePath + "data/", key));
    }

    public static void setCache(String key, String value) {
        write(new File(UrlUtils.BasePath + "data/", key), value);
    }

    public static String getImportantCache(String key) {
        return read(new File(UrlUtils.BasePath + "important/", key));
    }

    public static void setImportantCache(String key, String value) {
        write(new File(UrlUtils.BasePath + "important/", key), value);
    }

    private static String read(File file) {
        try {
            return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        } catch (IOException e) {
            return "";
        }
    }

    private static void write(File file, String value) {
        try {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), value.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes everything inside path, and path itself when deleteThisPath is true.
     */
    public static void deleteFolderFile(String path, boolean deleteThisPath) {
        File file = new File(path);
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFolderFile(child.getAbsolutePath(), true);
            }
        }
        if (deleteThisPath) {
            file.delete();
        }
    }

    /**
     * Bytes of all files under file; 0 when it does not exist.
     */
    public static long getFolderSize(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.isFile() ? file.length() : 0;
        }
        long size = 0;
        for (File child : children) {
            size += getFolderSize(child);
        }
        return size;
    }
}
