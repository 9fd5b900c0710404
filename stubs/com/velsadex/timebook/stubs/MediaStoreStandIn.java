package com.velsadex.timebook.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the device's photo library, the host's part: Robolectric has no MediaStore
 * provider, so this one answers the "media" authority from the image files of one folder. Image
 * rows (_id = position in the folder + 1, newest modified first) carry the columns the app queries;
 * video queries and thumbnails give no rows; an item URI opens its file.
 */
public class MediaStoreStandIn extends ContentProvider {
    public static File folder;

    /** Serves the image files of dir as the device's photo library (folder "Pictures/"). */
    public static void register(File dir) {
        folder = dir;
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        // Item URIs open as plain file streams (a ParcelFileDescriptor's close needs JDK internals).
        List<File> files = files();
        for (int i = 0; i < files.size(); i++) {
            File f = files.get(i);
            Shadows.shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(
                    Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + (i + 1)), () -> {
                        try {
                            return new FileInputStream(f);
                        } catch (FileNotFoundException e) {
                            throw new IllegalStateException(e);
                        }
                    });
        }
    }

    static List<File> files() {
        File[] fs = folder == null ? null : folder.listFiles((d, n) -> n.matches("(?i).*\\.(png|jpe?g)"));
        List<File> list = new ArrayList<>(fs == null ? List.of() : Arrays.asList(fs));
        list.sort((a, b) -> a.getName().compareTo(b.getName()));
        return list;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        MatrixCursor c = new MatrixCursor(projection);
        if (!uri.getPath().contains("/images/media")) return c;
        List<File> files = files();
        for (int i = files.size() - 1; i >= 0; i--) {
            File f = files.get(i);
            String id = "" + (i + 1);
            if (args != null && args.length > 0 && !args[0].equals(id)) continue;
            Object[] row = new Object[projection.length];
            for (int k = 0; k < projection.length; k++) {
                switch (projection[k]) {
                    case MediaStore.MediaColumns._ID: row[k] = i + 1; break;
                    case MediaStore.MediaColumns.DISPLAY_NAME: row[k] = f.getName(); break;
                    case MediaStore.MediaColumns.RELATIVE_PATH: row[k] = "Pictures/"; break;
                    case MediaStore.MediaColumns.DATA: row[k] = f.getAbsolutePath(); break;
                    case MediaStore.MediaColumns.MIME_TYPE:
                        row[k] = f.getName().endsWith(".png") ? "image/png" : "image/jpeg"; break;
                    case MediaStore.MediaColumns.ORIENTATION: row[k] = 0; break;
                    default: row[k] = f.lastModified() / 1000 + i; break;
                }
            }
            c.addRow(row);
        }
        return c;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<File> files = files();
        try {
            int i = Integer.parseInt(uri.getLastPathSegment()) - 1;
            if (uri.getPath().contains("/images/media/") && i >= 0 && i < files.size()) {
                return ParcelFileDescriptor.open(files.get(i), ParcelFileDescriptor.MODE_READ_ONLY);
            }
        } catch (NumberFormatException e) {
            // not an item URI
        }
        throw new FileNotFoundException(uri.toString());
    }

    @Override
    public String getType(Uri uri) {
        return "image/*";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
