/*
 * Loads the device's external images and videos from MediaStore on a worker thread and returns an
 * SMediaLibrary holding both a flat list and a per-folder grouping. loadInBackground picks the
 * collections from the type bits, query chooses the Q or pre-Q cursor reader through SBuild.isQ,
 * and makeFolderList groups the combined list. onStartLoading redelivers any cached library,
 * forces a load when content changed or nothing is cached, and registers one
 * ForceLoadContentObserver on both collections. onReset and onAbandon unregister that observer,
 * and mObserverRegistered keeps registration and removal paired.
 */
package com.velsadex.slib.media;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import com.velsadex.slib.android.SBuild;
import com.velsadex.slib.info.SMediaFolderInfo;
import com.velsadex.slib.info.SMediaInfo;
import com.velsadex.slib.utils.SFileManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SMediaLibraryLoader extends AsyncTaskLoader<SMediaLibrary> {
    private static final String TAG = "SMediaLibraryLoader";
    private static final boolean DEBUG = false;

    private static void log(String s) {
        if (DEBUG) Log.e(TAG, s);
    }

    /**
     * Images use bit 0x0001 and videos bit 0x0002; LOAD_IMAGES_AND_VIDEOS is both bits together,
     * and LOAD_MASK keeps only these two bits, so the public and private names can be tested
     * interchangeably.
     */
    public static final int LOAD_IMAGES_ONLY = 0x0001;
    private static final int LOAD_IMAGES = 0x0001;
    public static final int LOAD_VIDEOS_ONLY = 0x0002;
    private static final int LOAD_VIDEOS = 0x0002;
    public static final int LOAD_IMAGES_AND_VIDEOS = 0x0003;
    private static final int LOAD_MASK = 0x0003;

    private final Context mContext;
    /**
     * Not final because loadInBackground replaces a type with neither bit set by
     * LOAD_IMAGES_AND_VIDEOS.
     */
    private int mLoadType;
    private SMediaLibrary mMediaLibrary;

    /**
     * Guards against a second registration, since onStartLoading runs on every start; the one
     * observer instance serves both collections, so a single unregister call removes it from both.
     */
    private boolean     mObserverRegistered = false;
    private final ForceLoadContentObserver mForceLoadContentObserver = new ForceLoadContentObserver();

    public SMediaLibraryLoader(@NonNull Context context, int type) {
        super(context);

        mContext = context;
        mLoadType = type;
    }

    private List<SMediaInfo> _queryLegacy(Uri uri, SMediaInfo.Type type) {
        // "Orientation" must stay the last entry, because the copy used for non-image collections
        // trims exactly one trailing element.
        final String[] projection = {
                MediaStore.MediaColumns._ID,
                MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.DATE_ADDED,
                MediaStore.MediaColumns.DATE_MODIFIED,
                MediaStore.MediaColumns.MIME_TYPE,
                "Orientation",
        };
        // Only the image collection has an orientation column before Q.
        final String[] columns = type == SMediaInfo.Type.IMAGE
                ? projection : Arrays.copyOf(projection, projection.length - 1);

        ArrayList<SMediaInfo> list = new ArrayList<>();
        // Rows come newest-modified first; a null cursor yields an empty list instead of an
        // exception.
        Cursor cursor = getContext().getContentResolver().query(uri, columns, null, null,
                MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
        if (cursor == null) return list;

        try {
            final int idColumn =
                    cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID);
            final int nameColumn =
                    cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME);
            final int pathColumn =
                    cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
            final int dateTakenColumn =
                    cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_ADDED);
            final int dateModifiedColumn =
                    cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_MODIFIED);
            // getColumnIndex returns -1 for a missing column, and for orientation that is checked
            // below, so video rows keep the default orientation of SMediaInfo.
            final int mimeTypeColumn = cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE);
            final int orientationColumn =
                    cursor.getColumnIndex("Orientation");

            while (cursor.moveToNext()) {
                long id = cursor.getLong(idColumn);
                SMediaInfo info = new SMediaInfo(id);
                info.type = type;
                // Appends the row id to the collection uri, e.g. id 42 gives the collection uri
                // followed by "/42".
                info.uri = Uri.withAppendedPath(uri, Long.toString(id));
                info.name = cursor.getString(nameColumn);
                // Before Q the folder is derived from the absolute file path in DATA, and
                // DATE_ADDED is stored as the taken date.
                info.relativePath = SFileManager.getFolderPath(cursor.getString(pathColumn));
                info.mimeType = cursor.getString(mimeTypeColumn);
                info.dateModified = cursor.getLong(dateModifiedColumn);
                info.dateTaken = cursor.getLong(dateTakenColumn);
                if (orientationColumn >= 0) info.orientation = cursor.getInt(orientationColumn);
                list.add(info);
            }
        } finally {
            // Runs even when a getColumnIndexOrThrow call throws, so the cursor is released on
            // every path.
            cursor.close();
        }

        return list;
    }

    /**
     * Q reader: uses RELATIVE_PATH and DATE_TAKEN and requests the orientation column for both
     * images and videos.
     */
    @TargetApi(Build.VERSION_CODES.Q)
    private List<SMediaInfo> _queryQ(Uri uri, SMediaInfo.Type type) {
        final String[] projection = {
                MediaStore.MediaColumns._ID,
                MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.RELATIVE_PATH,
                MediaStore.MediaColumns.DATE_TAKEN,
                MediaStore.MediaColumns.DATE_MODIFIED,
                MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.MediaColumns.ORIENTATION,
        };

        ArrayList<SMediaInfo> list = new ArrayList<>();
        Cursor cursor = getContext().getContentResolver().query(uri, projection, null, null,
                MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
        if (cursor == null) return list;

        try {
            final int idColumn =
                    cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID);
            final int nameColumn =
                    cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME);
            final int pathColumn =
                    cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.RELATIVE_PATH);
            final int dateTakenColumn =
                    cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_TAKEN);
            final int dateModifiedColumn =
                    cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_MODIFIED);
            final int mimeTypeColumn = cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE);
            final int orientationColumn =
                    cursor.getColumnIndex(MediaStore.MediaColumns.ORIENTATION);

            while (cursor.moveToNext()) {
                long id = cursor.getLong(idColumn);
                SMediaInfo info = new SMediaInfo(id);
                info.type = type;
                info.uri = Uri.withAppendedPath(uri, Long.toString(id));
                info.name = cursor.getString(nameColumn);
                String relativePath = cursor.getString(pathColumn);
                StringBuilder sb;
                // Normalizes the folder so it always ends with a separator: null or empty becomes
                // "/", "DCIM/Camera" becomes "DCIM/Camera/", and "Pictures/" is kept as is,
                // matching the trailing-separator form getMediaInfoList gives a requested folder.
                if (relativePath == null || relativePath.isEmpty()) {
                    sb = new StringBuilder(File.separator);
                } else {
                    sb = new StringBuilder(relativePath);
                    if (!relativePath.endsWith(File.separator)) {
                        sb.append(File.separator);
                    }
                }
                info.relativePath = sb.toString();
                info.mimeType = cursor.getString(mimeTypeColumn);
                info.dateModified = cursor.getLong(dateModifiedColumn);
                info.dateTaken = cursor.getLong(dateTakenColumn);
                info.orientation = cursor.getInt(orientationColumn);
                list.add(info);
            }
        } finally {
            cursor.close();
        }

        return list;
    }
    
    /**
     * Each item joins the first folder already in the list that SMediaFolderInfo.fileInFolder
     * accepts for its relativePath, otherwise a new folder is built from that item; folders appear
     * in order of first occurrence, and a null input gives an empty list. The inner scan makes the
     * cost grow with items times folders.
     */
    private List<SMediaFolderInfo> makeFolderList(List<SMediaInfo> mediaList) {
        ArrayList<SMediaFolderInfo> list = new ArrayList<>();
        if (mediaList != null) {
            for (SMediaInfo info : mediaList) {
                SMediaFolderInfo folderInfo = null;
                for (SMediaFolderInfo tmp : list) {
                    if (SMediaFolderInfo.fileInFolder(mContext, info.relativePath, tmp.path)) {
                        folderInfo = tmp;
                        break;
                    }
                }
                if (folderInfo == null) {
                    list.add(SMediaFolderInfo.fromMediaInfo(mContext, info));
                } else {
                    folderInfo.mediaList.add(info);
                }
            }
        }

        return list;
    }

    private List<SMediaInfo> query(Uri uri, SMediaInfo.Type type) {
        // The choice is made per call, so images and videos of one load always use the same
        // reader.
        if (SBuild.isQ()) return _queryQ(uri, type);
        return _queryLegacy(uri, type);
    }

    private List<SMediaInfo> queryImages() {
        return query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, SMediaInfo.Type.IMAGE);
    }

    private List<SMediaInfo> queryVideos() {
        return query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, SMediaInfo.Type.VIDEO);
    }

    /**
     * Handles a request to start the Loader.
     */
    @Override
    public void onStartLoading() {
        // Hands the cached library over at once, so the client has data while a reload may still
        // run.
        if (mMediaLibrary != null) {
            deliverResult(mMediaLibrary);
        }

        // takeContentChanged returns and clears the flag that the observer sets while the loader
        // is stopped, so changes missed during a stop trigger one reload on the next start.
        if (takeContentChanged() || mMediaLibrary == null) {
            forceLoad();
        }

        registerContentObserver();
    }

    /**
     * Handles a request to stop the Loader.
     */
    @Override
    public void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    /**
     * Handles a request to completely reset the Loader.
     */
    @Override
    public void onReset() {
        // Ensure the loader is stopped
        onStopLoading();

        // Dropping the cache makes the next start force a fresh load.
        mMediaLibrary = null;

        unregisterContentObserver();
    }

    /**
     * Handles a request to abandon its data.
     */
    @Override
    public void onAbandon() {
        unregisterContentObserver();
    }

    @Override
    public void deliverResult(SMediaLibrary data) {
        // Only deliver while the loader is started and not reset.
        if (!isReset() && isStarted()) {
            // Results that arrive after a stop or reset are discarded instead of delivered.
            super.deliverResult(data);
        }
    }

    /* Runs on a worker thread */
    @Override
    public SMediaLibrary loadInBackground() {
        // Only the two low bits count: 0 or 0x0004 gives 0 here and loads both kinds, while 0x0005
        // gives 0x0001 and loads images only.
        if ((mLoadType & LOAD_MASK) == 0) {
            mLoadType = LOAD_IMAGES_AND_VIDEOS;
        }

        ArrayList<SMediaInfo> list = new ArrayList<>();
        // With both bits set, images are queried first and videos appended; the combined list is
        // not re-sorted, so each block stays newest-first on its own.
        if ((mLoadType & LOAD_IMAGES) == LOAD_IMAGES) {
            list.addAll(queryImages());
        }
        if ((mLoadType & LOAD_VIDEOS) == LOAD_VIDEOS) {
            list.addAll(queryVideos());
        }
        SMediaLibrary mediaLibrary = new SMediaLibrary();
        mediaLibrary.mediaInfoList = list;
        // The folder grouping is built from the same combined list, so it follows the
        // image-then-video order.
        mediaLibrary.mediaFolderList = makeFolderList(list);

        return mediaLibrary;
    }

    private void registerContentObserver() {
        if (!mObserverRegistered) {
            final ContentResolver cr = getContext().getContentResolver();
            // With notifyForDescendants false, only notifications on these exact collection uris
            // reach the observer, not those for single item uris below them.
            cr.registerContentObserver(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, mForceLoadContentObserver);
            cr.registerContentObserver(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, false, mForceLoadContentObserver);
            mObserverRegistered = true;
        }
    }

    private void unregisterContentObserver() {
        if (mObserverRegistered) {
            // The flag is cleared before unregistering, so a repeated reset or abandon does
            // nothing.
            mObserverRegistered = false;
            getContext().getContentResolver().unregisterContentObserver(mForceLoadContentObserver);
        }
    }
}
