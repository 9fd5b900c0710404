package com.velsadex.timebook.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the device's photo library, the host's part: Robolectric has no MediaStore
 * provider, so this one answers the "media" authority from the image files of one folder. Image
 * rows (_id = 1, 2, ... in the folder's name order, then in insert order; newest first) carry the
 * columns SMediaLibraryLoader and SFileManager query; video queries and thumbnails give no rows.
 * An item URI opens its file as a plain file stream, and an insert (a shared picture) adds a file.
 */
public class MediaStoreStandIn extends ContentProvider {
    static File folder;
    static final List<File> files = new ArrayList<>();

    /** Serves the image files of dir as the device's photo library, all in folder "Pictures/". */
    public static void register(File dir) {
        folder = dir;
        files.clear();
        File[] fs = dir.listFiles((d, n) -> n.matches("(?i).*\\.(png|jpe?g)"));
        List<File> list = new ArrayList<>(Arrays.asList(fs == null ? new File[0] : fs));
        list.sort((a, b) -> a.getName().compareTo(b.getName()));
        for (File f : list) add(f);
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
    }

    static ShadowContentResolver resolver() {
        return shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
    }

    /** Gives the file the next id; its URI opens as a plain file stream, for reading and writing. */
    static Uri add(File f) {
        files.add(f);
        Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + files.size());
        resolver().registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(f);
            } catch (FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
        resolver().registerOutputStreamSupplier(uri, () -> {
            try {
                return new FileOutputStream(f);
            } catch (FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
        return uri;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        MatrixCursor c = new MatrixCursor(projection);
        if (!uri.getPath().contains("/images/media")) return c;
        for (int i = files.size() - 1; i >= 0; i--) {
            File f = files.get(i);
            if (args != null && args.length > 0 && !args[0].equals("" + (i + 1))) continue;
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
    public String getType(Uri uri) {
        return "image/*";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return add(new File(folder, values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 1;
    }
}
