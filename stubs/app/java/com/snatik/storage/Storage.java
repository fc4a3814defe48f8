/*
 * Stand-in for com.snatik:storage, which no registry serves: a small working replacement written
 * from the app's calls, with only the members it uses, on plain java.io and commons-io.
 */
package com.snatik.storage;

import android.content.Context;
import android.os.Environment;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Storage {

    public Storage(Context context) {
    }

    public String getExternalStorageDirectory() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public File getFile(String path) {
        return new File(path);
    }

    /**
     * The folder's direct children, or an empty list when it can't be read.
     */
    public List<File> getFiles(String dir) {
        File[] files = new File(dir).listFiles();
        return files == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(files));
    }

    public boolean deleteFile(String path) {
        return new File(path).delete();
    }

    public boolean deleteDirectory(String path) {
        try {
            FileUtils.deleteDirectory(new File(path));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public boolean copy(String fromPath, String toPath) {
        try {
            FileUtils.copyFile(new File(fromPath), new File(toPath));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Moves a file or a whole folder, across file systems too.
     */
    public boolean move(String fromPath, String toPath) {
        File from = new File(fromPath);
        try {
            if (from.isDirectory()) {
                FileUtils.moveDirectory(from, new File(toPath));
            } else {
                FileUtils.moveFile(from, new File(toPath));
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public String getReadableSize(File file) {
        return FileUtils.byteCountToDisplaySize(file.length());
    }
}
