/*
 * Static helpers for app image files: they build paths under the app's external Pictures
 * directory, copy images from paths or content URIs, save bitmaps as PNG or JPEG, and publish a
 * JPEG into the shared MediaStore image collection. Strings that start with the file separator are
 * treated as local file paths, and other strings are parsed as content URIs whose last segment is
 * used as a MediaStore image _ID. The aspect-ratio helpers combine stored or decoded dimensions
 * with the EXIF rotation from getImageOrientation. The path-based decoder hands its result to
 * getFitBitmap for the final scaling. The file operations that return int report RES_OK or one of
 * the negative RES_ codes.
 */
package com.velsadex.slib.utils;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.exifinterface.media.ExifInterface;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.android.SBuild;
import com.velsadex.slib.info.SAppInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;


public class SFileManager {
    private static final String TAG = "SFileManager";
    private static final boolean DEBUG = false;

    /**
     * Subdirectory name passed to getExternalFilesDir, so images go to app-specific external
     * storage, not to the shared collection.
     */
    private static final String PICTURES_DIR = "Pictures";

    /**
     * Result codes: RES_OK is zero and every failure is negative, so callers can test for a result
     * below zero.
     */
    public static final int RES_IO_ERROR = -1;
    public static final int RES_ACCESS_DENIED = -2;
    public static final int RES_FILE_NOT_FOUND = -3;
    public static final int RES_FILE_ALREADY_EXISTS = -4;
    public static final int RES_FILE_OPERATION_FAILED = -5;
    public static final int RES_WRONG_FILE_PATH = -6;
    public static final int RES_MKDIR_FAILED = -7;
    public static final int RES_OK = 0;

    /**
     * Passes "Pictures/<fileName>" to getExternalFilesDir, which creates that directory, so the
     * returned path names a directory, not a file. Returns null when the context or name is
     * missing, or when external storage is unavailable.
     */
    public static String getPrivateImagePath(Context context, String fileName) {
        if (context == null || fileName == null || fileName.isEmpty())
            return null;
        StringBuilder builder = new StringBuilder();
        builder.append(PICTURES_DIR);
        builder.append(File.separatorChar);
        builder.append(fileName);
        File root = context.getExternalFilesDir(builder.toString());
        if (root == null)
            return null;
        String path = root.getPath();
        log("getPrivateImagePath path: " + path);
        return path;
    }

    /**
     * Unlike getPrivateImagePath, only the Pictures directory is resolved, and the name is
     * appended as a plain file path; the file itself is neither created nor checked.
     */
    public static String getLocalDirImagePath(Context context, String fileName) {
        if (context == null || fileName == null || fileName.isEmpty())
            return null;
        File root = context.getExternalFilesDir(PICTURES_DIR);
        if (root == null)
            return null;
        return root.getPath() + File.separatorChar + fileName;
    }

    /**
     * Returns the URI of the stored image, or null when storage permission is missing or any step
     * fails.
     */
    public static Uri savePublicImage(SActivityBase activity, Bitmap bitmap) {
        // The permission state is refreshed from the activity before hasStoragePermission is read,
        // so the check below sees the current grant.
        SAppInfo.updateStoragePermission(activity);
        if (!SAppInfo.hasStoragePermission())
            return null;

        // From Android Q the image goes through MediaStore with a RELATIVE_PATH; older releases
        // use insertImage instead.
        if (SBuild.isQ()) {
            String fileName = "SHARE_IMG_" + SDateTime.getTimestampSuffix() + ".jpg";
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
            contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
            // IS_PENDING=1 keeps the new row hidden from other apps until its bytes are written;
            // the flag is cleared by the update after the write.
            contentValues.put(MediaStore.MediaColumns.IS_PENDING, 1);

            final ContentResolver resolver = activity.getContentResolver();
            FileOutputStream stream = null;
            Uri uri = null;

            if (resolver == null)
                return null;

            try {
                uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                if (uri == null)
                    return null;
                stream = (FileOutputStream) resolver.openOutputStream(uri);

                // The JPEG quality is fixed at 70, whatever the source bitmap.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
                stream.flush();
                stream.close();

                contentValues.clear();
                contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0);
                resolver.update(uri, contentValues, null, null);
                return uri;
            } catch (FileNotFoundException e) {
                log("FileNotFoundException");
                e.printStackTrace();
            } catch (IOException e) {
                log("IOException");
                e.printStackTrace();
            }
            // Reached only after an exception: the stream is closed and the pending row is
            // deleted, so no empty entry stays in the collection.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (uri != null)
                resolver.delete(uri, null, null);
            return null;
        } else {
            return _savePublicImage(activity, bitmap);
        }
    }

    /**
     * Copies a local file byte for byte after creating the destination's parent directories. A
     * missing source gives RES_WRONG_FILE_PATH, a failed mkdirs gives RES_ACCESS_DENIED, and any
     * exception gives RES_IO_ERROR.
     */
    public static int copyImage(String toFile, String fromFile) {
        if (toFile == null || toFile.isEmpty() ||
                fromFile == null || fromFile.isEmpty())
            return RES_WRONG_FILE_PATH;

        File from = new File(fromFile);
        if (!from.exists())
            return RES_WRONG_FILE_PATH;

        try {
            File file;
            // The parent is everything before the last separator, so "/a/b/c.jpg" gives "/a/b". A
            // destination without a separator makes lastPos -1, substring throws, and the catch
            // returns RES_IO_ERROR.
            int lastPos = toFile.lastIndexOf(File.separatorChar);
            String path = toFile.substring(0, lastPos);
            file = new File(path);
            if (!file.exists()) {
                if (!file.mkdirs())
                    return RES_ACCESS_DENIED;
            }
            file = new File(toFile);

            try (FileInputStream fis = new FileInputStream(from);
                 FileOutputStream fos = new FileOutputStream(file)) {
                byte[] buf = new byte[2048];
                int count;
                // read returns -1 at end of stream, which ends the loop. The 2048-byte buffer
                // bounds memory whatever the file size.
                while ( (count = fis.read(buf)) >= 0 )
                    fos.write(buf, 0, count);
                fos.close();
                fis.close();
            }
            return RES_OK;
        } catch(Exception e) {
            log("Exception: " + e.getMessage());
            return RES_IO_ERROR;
        }
    }

    /**
     * Same copy as the path overload, but the source is opened through the ContentResolver. The
     * input is opened first, so an unreachable URI fails with RES_IO_ERROR before any directory is
     * created.
     */
    public static int copyImage(Context context, String toLocalFile, Uri fromUriFile) {
        if (context == null ||
                toLocalFile == null || toLocalFile.isEmpty() ||
                fromUriFile == null)
            return RES_WRONG_FILE_PATH;

        try (FileInputStream fis = (FileInputStream) context.getContentResolver().openInputStream(fromUriFile)) {
            File file;
            int lastPos = toLocalFile.lastIndexOf(File.separatorChar);
            String path = toLocalFile.substring(0, lastPos);
            file = new File(path);
            if (!file.exists()) {
                if (!file.mkdirs())
                    return RES_ACCESS_DENIED;
            }
            file = new File(toLocalFile);

            try (FileOutputStream fos = new FileOutputStream(file)) {
                byte[] buf = new byte[2048];
                int count;
                while ( (count = fis.read(buf)) >= 0 )
                    fos.write(buf, 0, count);
                fos.close();
                fis.close();
            }
            return RES_OK;
        } catch(Exception e) {
            log("Exception: " + e.getMessage());
            return RES_IO_ERROR;
        }
    }

    /**
     * Copies a local file into the app's external Pictures directory under a new "Img<millis>"
     * name. Returns the new absolute path, or null on any failure.
     */
    public static String copyPic(Context context, String srcFile) {
        if (srcFile == null || srcFile.isEmpty())
            return null;

        File from = new File(srcFile);
        if (!from.exists())
            return null;

        File root = context.getExternalFilesDir(PICTURES_DIR);
        if (root == null)
            return null;
        if (!root.exists()) {
            if (!root.mkdirs())
                return null;
        }

        try {
            int nameDup;
            String newName;
            File file;
            // Candidate names come from the current time in milliseconds, so a taken name is
            // retried until the clock moves on. After more than a thousand taken candidates the
            // method gives up and returns null.
            for (nameDup = 0; ; ++nameDup) {
                newName = "Img" + System.currentTimeMillis();
                file = new File(root, newName);
                if (!file.exists())
                    break;
                if (nameDup > 1000) {
                    return null;
                }
            }

            try (FileInputStream fis = new FileInputStream(from);
                 FileOutputStream fos = new FileOutputStream(file)) {
                byte[] buf = new byte[2048];
                int count;
                while ( (count = fis.read(buf)) >= 0 )
                    fos.write(buf, 0, count);
                fos.close();
                fis.close();
            }

            String path = file.getAbsolutePath();
            log("Path " + path);
            return path;
        } catch(Exception e) {
            log("Exception: " + e.getMessage());
            return null;
        }
    }

    /**
     * A leading separator means a local path, which is checked on disk. Anything else is parsed as
     * a content URI and resolved through MediaStore.
     */
    public static boolean imageExists(Context context, String path) {
        if (path == null || path.isEmpty())
            return false;
        if (path.indexOf(File.separatorChar) == 0)
            return new File(path).exists();
        if (context == null)
            return false;
        return imageExists(context, Uri.parse(path));
    }

    public static boolean imageExists(Context context, Uri uri) {
        if (context == null || uri == null)
            return false;
        // Before Q, the DATA column's absolute path is read and checked on disk; from Q the row is
        // found through DISPLAY_NAME and RELATIVE_PATH.
        if (SBuild.isQ())
            return _imageExists(context, uri);
        else
            return _imageExistsLegacy(context, uri);
    }

    @TargetApi(Build.VERSION_CODES.Q)
    private static boolean _imageExists(Context context, Uri uri) {
        String filePath = "";
        String uriString = uri.toString();
        String separator = File.separator;

        String[] uriSplitArray = uriString.split(separator);
        int size = uriSplitArray.length;
        if (size > 0) {
            String id = uriSplitArray[uriSplitArray.length - 1];

            Cursor cursor = null;
            String[] projection = new String[] {
                    MediaStore.Images.Media.DISPLAY_NAME,
                    MediaStore.Images.Media.RELATIVE_PATH // At least API 29
            };
            String selection = MediaStore.Images.Media._ID + "=?";
            String[] selectionArgs = new String[] { id };
            try {
                cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projection, selection, selectionArgs, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int nameColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
                    int pathColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.RELATIVE_PATH);

                    String name = cursor.getString(nameColumn);
                    String path = cursor.getString(pathColumn);
                    StringBuilder builder;
                    // An empty RELATIVE_PATH still yields a non-empty string ("/" plus the name),
                    // so any row that is found makes the result true.
                    if (path == null || path.isEmpty()) {
                        builder = new StringBuilder(separator);
                    } else {
                        builder = new StringBuilder(path);
                        if (!path.endsWith(separator))
                            builder.append(separator);
                    }

                    builder.append(name);
                    filePath = builder.toString();
                    log("filePath: " + filePath);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        log("filePath: " + filePath);
        return !filePath.isEmpty();
    }

    /**
     * Queries the DATA column for the _ID and returns true only when that absolute path exists as
     * a file.
     */
    private static boolean _imageExistsLegacy(Context context, Uri uri) {
        String filePath = "";
        String uriString = uri.toString();
        String separator = "/";

        String[] uriSplitArray = uriString.split(separator);
        int size = uriSplitArray.length;
        if (size > 0) {
            String id = uriSplitArray[uriSplitArray.length - 1];
            Cursor cursor = null;
            String[] projection = new String[] {MediaStore.Images.Media.DATA};
            String selection = MediaStore.Images.Media._ID + "=?";
            String[] selectionArgs = new String[] { id };
            try {
                cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projection, selection, selectionArgs, null);
                if (cursor != null && cursor.moveToFirst()) {
                    filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    log("path: " + filePath);
                    log("filePath: " + filePath);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        log("filePath: " + filePath);

        if (filePath == null || filePath.isEmpty())
            return false;
        else {
            log("filePath: " + filePath);
            return new File(filePath).exists();
        }
    }

    public static boolean needStoragePermission(String path) {
        if (path == null)
            return false;
        int firstPos = path.indexOf(File.separatorChar);
        return firstPos > 0;
    }

    /**
     * Returns height/width for an unrotated or 180° image and width/height for a 90° or 270° one.
     * For example, a stored 4000x3000 gives 0.75, or about 1.33 with EXIF 90. Returns 0 for an
     * empty path, a missing row or a zero dimension.
     */
    public static float getBitmapAspectRatio(Context context, String path) {
        if (path == null || path.isEmpty())
            return 0.0f;
        // Local paths go to getLocalBitmapAspectRatio, which decodes the image bounds instead of
        // querying MediaStore.
        if (path.indexOf(File.separatorChar) == 0)
            return getLocalBitmapAspectRatio(context, path);
        String separator = File.separator;

        String[] uriSplitArray = path.split(separator);
        int size = uriSplitArray.length;
        if (size > 0) {
            String id = uriSplitArray[uriSplitArray.length - 1];
            Cursor cursor = null;
            String[] projection = new String[]{MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT};
            String selection = MediaStore.Images.Media._ID + "=?";
            String[] selectionArgs = new String[]{id};
            try {
                cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projection, selection, selectionArgs, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int widthColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.WIDTH);
                    int heightColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.HEIGHT);
                    float width = cursor.getInt(widthColumn);
                    float height = cursor.getInt(heightColumn);
                    int ori = getImageOrientation(context, path);
                    // ori is 0, 90, 180 or 270, and only the quarter turns swap the roles of width
                    // and height.
                    if (ori > 0 && ori != 180) {
                        if (height != 0)
                            return width / height;
                    } else
                    if (width != 0)
                        return height / width;
                    return 0.0f;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return 0.0f;
    }

    /**
     * Local paths use File.lastModified (milliseconds since the epoch). A URI string reads
     * MediaStore DATE_MODIFIED, which that API stores in seconds. Returns 0 when nothing is found.
     */
    public static long getFileLastModified(Context context, String path) {
        if (path == null || path.isEmpty())
            return 0;
        if (path.indexOf(File.separatorChar) == 0)
            return getLocalFileLastModified(path);
        String separator = File.separator;

        String[] uriSplitArray = path.split(separator);
        int size = uriSplitArray.length;
        if (size > 0) {
            String id = uriSplitArray[uriSplitArray.length - 1];
            Cursor cursor = null;
            String[] projection = new String[]{MediaStore.Images.Media.DATE_MODIFIED};
            String selection = MediaStore.Images.Media._ID + "=?";
            String[] selectionArgs = new String[]{id};
            try {
                cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projection, selection, selectionArgs, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int modifiedColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED);
                    return cursor.getLong(modifiedColumn);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return 0;
    }

    /**
     * Only absolute paths are accepted; a relative path returns 0. A missing file also gives 0,
     * because File.lastModified returns 0 then.
     */
    public static long getLocalFileLastModified(String path) {
        if (path == null || path.isEmpty())
            return 0;

        if (path.indexOf(File.separatorChar) != 0)
            return 0;

        try {
            File file = new File(path);
            return file.lastModified();
        } catch (Exception e) {
            log("Exception: " + e.getMessage());
            return 0;
        }
    }

    public static float getLocalBitmapAspectRatio(Context context, String path) {
        if (path == null || path.isEmpty())
            return 0.0f;
        int firstPos = path.indexOf(File.separatorChar);
        if (firstPos != 0)
            return 0.0f;
        // inJustDecodeBounds fills outWidth and outHeight without allocating pixels. An unreadable
        // file leaves them at -1, which the positivity checks below turn into 0.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        float width = options.outWidth;
        float height = options.outHeight;

        int ori = getImageOrientation(context, path);
        if (ori > 0 && ori != 180) {
            if (height > 0 && width > 0)
                return width / height;
        } else
        if (width > 0 && height > 0)
            return height / width;
        return 0.0f;
    }

    /**
     * API 28 and newer decode with ImageDecoder; earlier releases use the MediaStore helper.
     */
    private static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
        if (SBuild.isPie()) {
            ImageDecoder.Source source = ImageDecoder.createSource(resolver, uri);
            return ImageDecoder.decodeBitmap(source);
        } else
            return MediaStore.Images.Media.getBitmap(resolver, uri);
    }

    /**
     * Decodes the URI in full, then scales down by the larger of width/maxWidth and
     * height/maxHeight, keeping the aspect ratio. For example, 3000x2000 with limits 1500x1500
     * gives ratios 2 and 1.33, so the result is 1500x1000. Any exception yields null.
     */
    public static Bitmap loadBitmapFromFile(Context context, String path, float maxWidth, float maxHeight) {
        Bitmap bitmap;
        try {
            Uri uri = Uri.parse(path);
            log("loadBitmapFromFile: " + uri);
            Bitmap originBitmap = getBitmap(context.getContentResolver(), uri);
            float width = originBitmap.getWidth();
            float height = originBitmap.getHeight();
            float ratio = 1.0f, tempRatio;
            if (width > maxWidth || height > maxHeight) {
                tempRatio = width / maxWidth;
                if (ratio < tempRatio)
                    ratio = tempRatio;
                tempRatio = height / maxHeight;
                if (ratio < tempRatio)
                    ratio = tempRatio;
            }
            // Copies into a mutable ARGB_8888 bitmap, since a Canvas can only wrap mutable
            // bitmaps.
            bitmap = originBitmap.copy(Bitmap.Config.ARGB_8888, true);
            // Math.max(1, ...) keeps each side at least one pixel for extreme aspect ratios.
            if (ratio > 1.0f)
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width / ratio)),
                        Math.max(1, Math.round(height / ratio)), true);
            Canvas canvas = new Canvas(bitmap);
            canvas.scale(ratio, ratio);
            canvas.save();
        } catch (FileNotFoundException e) {
            log("FileNotFoundException: " + e.getMessage());
            return null;
        } catch (IOException e) {
            log("IOException: " + e.getMessage());
            return null;
        } catch (Exception e) {
            log("Exception: " + e.getMessage());
            return null;
        }

        log("loadBitmapFromFile: bitmap " + bitmap);
        return bitmap;
    }

    /**
     * Shrinks in two stages: an integer inSampleSize decode cuts memory, then getFitBitmap makes
     * the exact fit. For example, 2500x1000 with limits 1000x1000 samples by 2 to about 1250x500,
     * then scales by 1.25 to 1000x400. Non-positive limits return null before any division.
     */
    public static Bitmap loadBitmapFromFile(String path, int maxWidth, int maxHeight) {
        if (maxWidth <= 0 || maxHeight <= 0)
            return null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int width = options.outWidth;
        int height = options.outHeight;
        int ratio = 1, tempRatio;
        if (width > maxWidth || height > maxHeight) {
            // Integer division truncates, so the sampled image can still exceed the limits;
            // getFitBitmap scales down the rest.
            tempRatio = width / maxWidth;
            if (tempRatio > 1)
                ratio = tempRatio;
            tempRatio = height / maxHeight;
            if (tempRatio > ratio)
                ratio = tempRatio;
        }
        options.inSampleSize = ratio;
        options.inJustDecodeBounds = false;
        // inMutable is required because getFitBitmap wraps the decoded bitmap in a Canvas.
        options.inMutable = true;
        Bitmap originBitmap = BitmapFactory.decodeFile(path, options);
        if (originBitmap == null)
            return null;

        return getFitBitmap(originBitmap, maxWidth, maxHeight);
    }

    /**
     * Returns a copy scaled down to fit, or the same instance when it already fits. The bitmap must
     * be mutable, because Canvas rejects immutable bitmaps.
     */
    public static Bitmap getFitBitmap(Bitmap originBitmap, float maxWidth, float maxHeight) {
        // The ratio is the larger overflow factor; for example, 2000x500 into 1000x1000 gives
        // ratio 2 and a 1000x250 copy.
        float width = originBitmap.getWidth();
        float height = originBitmap.getHeight();
        float ratio = 1.0f, tempRatio;
        if (width > maxWidth || height > maxHeight) {
            tempRatio = width / maxWidth;
            if (ratio < tempRatio)
                ratio = tempRatio;
            tempRatio = height / maxHeight;
            if (ratio < tempRatio)
                ratio = tempRatio;
        }
        Canvas canvas = new Canvas(originBitmap);
        canvas.scale(ratio, ratio);
        canvas.save();
        if (ratio <= 1.0f) return originBitmap;
        return Bitmap.createScaledBitmap(originBitmap, Math.round(width / ratio), Math.round(height / ratio), true);
    }

    /**
     * Takes a local path (leading separator) or a content URI string and maps EXIF orientation to
     * degrees. It returns 90, 180 or 270, and 0 for normal, mirrored, missing or unreadable data.
     */
    public static int getImageOrientation(Context context, String image) { //gets orientation if an image from uri or path
        if (image == null || image.isEmpty())
            return 0;
        ExifInterface exif = null;
        try {
            if (image.indexOf(File.separatorChar) == 0)
                exif = new ExifInterface(image);
            else {
                if (context == null)
                    return 0;
                Uri uri = Uri.parse(image);
                if (uri == null)
                    return 0;
                // try-with-resources closes the stream once ExifInterface has parsed it. An
                // IOException leaves exif null, so the method returns 0.
                try (InputStream is = context.getContentResolver().openInputStream(uri)) {
                    exif = new ExifInterface(is);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (exif != null) {
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            if (orientation != -1) {
                switch(orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        return 180;

                    case ExifInterface.ORIENTATION_ROTATE_90:
                        return 90;

                    case ExifInterface.ORIENTATION_ROTATE_270:
                        return 270;

                    default:
                        break;
                }
            }
        }
        return 0;
    }

    /**
     * Keeps the trailing separator: "/a/b/c.png" gives "/a/b/". A name without a separator gives
     * "".
     */
    public static String getFolderPath(String fileName) {
        if (fileName == null || fileName.isEmpty())
            return "";
        int pathEnd = fileName.lastIndexOf(File.separatorChar);
        return fileName.substring(0, pathEnd + 1);
    }

    /**
     * Strips the directory and the last extension: "/a/b/c.tar.gz" gives "c.tar". A dot at or
     * before the name start is not treated as an extension, so "/a/.hidden" stays ".hidden" and
     * "x.d/file" gives "file".
     */
    public static String getFileName(String fileName) {
        if (fileName == null || fileName.isEmpty())
            return fileName;
        int nameStart = fileName.lastIndexOf(File.separatorChar) + 1;
        int nameEnd = fileName.lastIndexOf(".");
        if (nameEnd < 0 || nameEnd <= nameStart)
            return fileName.substring(nameStart);
        return fileName.substring(nameStart, nameEnd);
    }

    /**
     * Writes into the app's private internal files directory, so fileName must be a bare name
     * without separators. PNG is lossless, and the library ignores the quality value for it.
     */
    public static int saveImageFile(Context context, String fileName, Bitmap bitmap, int quality) {
        try {
            FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);

            bitmap.compress(Bitmap.CompressFormat.PNG, quality, fos);
            fos.flush();
            fos.close();

            return RES_OK;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return RES_FILE_NOT_FOUND;
        } catch (IOException e) {
            e.printStackTrace();
            return RES_IO_ERROR;
        }
    }

    /**
     * Writes to any path. An existing file is deleted first when overwrite is set, otherwise the
     * method returns RES_FILE_ALREADY_EXISTS. For a new file the parent directories are created,
     * and a bare name without a separator returns RES_WRONG_FILE_PATH.
     */
    public static int saveImageFile(String fileName, Bitmap bitmap, int quality, boolean overwrite) {
        File file = new File(fileName);
        if (file.exists()) {
            if (!overwrite)
                return RES_FILE_ALREADY_EXISTS;
            try {
                if (!file.delete())
                    return RES_FILE_OPERATION_FAILED;
            } catch (SecurityException e) {
                e.printStackTrace();
                return RES_ACCESS_DENIED;
            }
        } else {
            String path = getFolderPath(fileName);
            if (path.isEmpty())
                return RES_WRONG_FILE_PATH;
            file = new File(path);
            if (!file.exists()) {
                if (!file.mkdirs())
                    return RES_MKDIR_FAILED;
            }
            file = new File(fileName);
        }

        try {
            FileOutputStream fos = new FileOutputStream(file);

            // A quality of zero or below selects JPEG at full quality; any positive value selects
            // PNG.
            if (quality <= 0)
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            else
                bitmap.compress(Bitmap.CompressFormat.PNG, quality, fos);
            fos.flush();
            fos.close();

            return RES_OK;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return RES_FILE_NOT_FOUND;
        } catch (IOException e) {
            e.printStackTrace();
            return RES_IO_ERROR;
        }
    }

    /**
     * Pre-Q route: insertImage returns the new item's URI as a string, or null on failure.
     */
    private static Uri _savePublicImage(SActivityBase activity, Bitmap bitmap) {
        String path = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, null, null);
        if (path == null)
            return null;
        return Uri.parse(path);
    }

    /**
     * DEBUG is a compile-time false, so callers still build their messages but nothing is written.
     */
    private static void log(String message) {
        if (DEBUG)
            SDebug.w(TAG + ": " + message);
    }
}
