/*
 * Opens Android share choosers for text and images. Image sharing goes through shareImage with a
 * Bitmap, which saves the bitmap with SFileManager.savePublicImage and sends the returned Uri. The
 * resource, view and watermark variants each produce a bitmap and pass it on to that method. The
 * view and watermark variants first refresh the storage permission through SAppInfo and skip
 * sharing when it is not held. Text and watermark sharing are instance methods, and the watermark
 * path also needs the host activity.
 */
package com.velsadex.slib.android;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.graphics.SCanvas;
import com.velsadex.slib.graphics.SEffects;
import com.velsadex.slib.info.SAppInfo;
import com.velsadex.slib.utils.SFileManager;


public class SShare {
    private static final String TAG = "SShare";
    private static final boolean DEBUG = false;

    private final Context mContext;
    /**
     * Set only by the two-argument constructor; shareImageWithWaterMark does nothing while it is
     * null.
     */
    private SActivityBase mHost;

    private static void log(String msg) { if (DEBUG) Log.d(TAG, msg); }

    public SShare(Context context) { mContext = context; }
    public SShare(Context context, SActivityBase activity) { mContext = context; mHost = activity; }

    public static void shareImage(SActivityBase activity, String title, Bitmap bitmap) {
        if (activity == null) return;

        Uri uri = SFileManager.savePublicImage(activity, bitmap);
        // A null Uri means the image was not saved, and nothing is shared.
        if (uri != null) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setType("image/*");
            activity.startActivity(Intent.createChooser(intent, title));
        }
    }

    public static void shareImage(SActivityBase activity, String title, int imageId) {
        if (activity == null) return;

        // Any exception from decoding, saving or starting the chooser is swallowed, and is logged
        // only when DEBUG is on.
        try {
            Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), imageId);
            shareImage(activity, title, bitmap);
        } catch (Exception e) {
            log("Exception: " + e.getMessage());
        }
    }

    public void share(String title, String content) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        intent.setType("text/plain");
        mContext.startActivity(Intent.createChooser(intent, title));
    }

    public static void shareViewAsImage(SActivityBase activity, String title, View view) {
        if (activity == null) return;

        SAppInfo.updateStoragePermission(activity);
        if (SAppInfo.hasStoragePermission()) {
            // The bitmap is rendered at the view's current laid-out width and height.
            Bitmap bm = SCanvas.convertViewToBitmap(view, view.getWidth(), view.getHeight());
            shareImage(activity, title, bm);
        }
    }

    public void shareImageWithWaterMark(String title, Bitmap bitmap, int waterMarkResId) {
        if (mHost == null || mContext == null) return;

        SAppInfo.updateStoragePermission(mHost);
        if (SAppInfo.hasStoragePermission()) {
            // Copying into a mutable ARGB_8888 bitmap leaves the caller's bitmap unchanged and
            // gives printWaterMark a bitmap that can be drawn on.
            Bitmap bmp = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            Bitmap waterMark = BitmapFactory.decodeResource(mContext.getResources(), waterMarkResId, null);
            SEffects.printWaterMark(bmp, waterMark);
            shareImage(mHost, title, bmp);
        }
    }
}
