/*
 * Describes one folder of media items, named by the relative path of its items and seeded from a
 * single SMediaInfo whose dates it copies. getName takes the last path segment, and fileInFolder
 * compares paths after adding a trailing separator.
 */
package com.velsadex.slib.info;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SMediaFolderInfo {
    private static final String TAG = "SMediaFolderInfo";
    private final static boolean DEBUG = false;

    public String path;
    public long dateModified;
    public long dateTaken;
    public List<SMediaInfo> mediaList;

    private static void log(String msg) {
        if (DEBUG) {
            Log.d(SMediaInfo.TAG, msg);
        }
    }

    /**
     * An empty folder path matches any file. Otherwise the folder path gets a trailing separator
     * and must equal filePath exactly, so folder "DCIM" matches "DCIM/" but not "DCIM/Camera/".
     */
    public static boolean fileInFolder(Context context, String filePath, String folderPath) {
        if (folderPath.isEmpty()) {
            return true;
        }

        String tmpPath = folderPath;
        if (!tmpPath.endsWith(File.separator)) {
            tmpPath = tmpPath + File.separator;
        }
        return filePath.equals(tmpPath);
    }

    public static SMediaFolderInfo fromMediaInfo(Context context, SMediaInfo mediaInfo) {
        SMediaFolderInfo folderInfo = new SMediaFolderInfo();
        folderInfo.path = mediaInfo.relativePath;
        folderInfo.dateModified = mediaInfo.dateModified;
        folderInfo.dateTaken = mediaInfo.dateTaken;
        folderInfo.mediaList = new ArrayList<>();
        folderInfo.mediaList.add(mediaInfo);
        return folderInfo;
    }

    /**
     * Drops one trailing separator, then keeps the text after the last one: "DCIM/Camera/" gives
     * "Camera", and a path with no separator is returned whole. path must not be null.
     */
    public String getName() {
        String name = path;
        if (name.endsWith(File.separator)) {
            name = name.substring(0, name.length() - File.separator.length());
        }
        name = name.substring(name.lastIndexOf(File.separator) + 1);
        return name;
    }
}
