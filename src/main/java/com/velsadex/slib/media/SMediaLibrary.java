package com.velsadex.slib.media;

import android.util.Log;

import com.velsadex.slib.info.SMediaFolderInfo;
import com.velsadex.slib.info.SMediaInfo;

import java.io.File;
import java.util.List;

/**
 * Holds the result of one load: every media item plus the same items grouped by folder.
 */
public class SMediaLibrary {
    private static final String TAG = "SMediaLibrary";
    private static final boolean DEBUG = false;

    private static void log(String s) {
        if (DEBUG) Log.e(TAG, s);
    }
    public List<SMediaInfo> mediaInfoList;
    public List<SMediaFolderInfo> mediaFolderList;

    /**
     * Returns all media when no folder is given, otherwise the media of that folder
     * or null when the folder is not known.
     */
    public List<SMediaInfo> getMediaInfoList(String absFolderPath) {
        // No folder means the whole list, which is null until a loader fills it.
        if (absFolderPath == null || absFolderPath.isEmpty()) {
            return mediaInfoList;
        }

        // Folder paths are compared with a trailing separator, so "/a/b" is matched as "/a/b/".
        if (!absFolderPath.endsWith(File.separator)) {
            absFolderPath += File.separator;
        }

        // Exact, case-sensitive match; the first folder with an equal path wins.
        for (SMediaFolderInfo info : mediaFolderList) {
            if (info.path.equals(absFolderPath)) {
                return info.mediaList;
            }
        }

        return null;
    }
}
