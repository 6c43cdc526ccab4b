package com.wc.lxc.duoshanutils.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class FileUtils {

    /**
     * Makes external storage's dirPath/fileName, started afresh once it has grown past limit bytes.
     * Returns its path, or "" when it can't be made.
     */
    public static String createMkdirsAndFilesWithLimit(String dirPath, String fileName, long limit) {
        File dir = new File(Environment.getExternalStorageDirectory() + dirPath);
        File file = new File(dir, fileName);
        try {
            dir.mkdirs();
            if (file.length() > limit) {
                file.delete();
            }
            if (!file.exists() && !file.createNewFile()) {
                return "";
            }
        } catch (IOException e) {
            return "";
        }
        return file.getAbsolutePath();
    }

    public static void write2File(String filePath, String text, boolean append) {
        try (FileWriter writer = new FileWriter(filePath, append)) {
            writer.write(text + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
