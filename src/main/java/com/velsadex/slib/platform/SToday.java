/*
 * Holds one day's display card and draws it into views: background and clip image locations,
 * motto, colors, font size and like count. Colors are kept as strings and turned into ARGB ints by
 * getColor when shown. The motto, mask color and like details appear only while the shared
 * today-mode setting is on. Gson encode and decode move the record to and from JSON, and the
 * static ids from setDefResId supply fallback images and the default motto.
 */
package com.velsadex.slib.platform;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.google.gson.Gson;
import com.velsadex.slib.R;
import com.velsadex.slib.info.SConfigsBase;
import com.velsadex.slib.utils.SDateTime;
import com.velsadex.slib.utils.SFileManager;

import androidx.core.content.ContextCompat;

import java.io.File;

public class SToday {
    private static final boolean DEBUG = false;
    private static final String TAG = "SToday";

    /**
     * Shared by every instance and zero until setDefResId runs; the constructor and the show
     * methods read them when called.
     */
    private static int sDefBgResId = 0;
    private static int sDefClipResId = 0;
    private static int sDefMottoResId = 0;

    public int     id;
    public int     depoch;
    public String  uriBg;
    public String  uriClip;
    public String  motto;
    public String  bgColor;
    public String  fontColor;
    public String  maskColor;
    public int     fontSizeDp;
    public int     likeNum;
    public boolean liked;
    public int     createdAt;
    public int     updatedAt;

    private static void log(String msg) {}

    /**
     * With a context, the motto comes from the default resource and the colors from app color
     * resources as "#RRGGBB". Without a context the colors stay null, which getColor turns into 0.
     */
    public SToday(Context context) {
        id = 0;
        depoch = 0;
        uriBg = "";
        uriClip = "";
        if (context != null) {
            if (sDefMottoResId != 0) motto = context.getString(sDefMottoResId);
            // Masking with 0xFFFFFF drops the alpha byte, so 0xFF336699 is stored as "#336699".
            bgColor = "#" + String.format("%06X", 0xFFFFFF & ContextCompat.getColor(context, R.color.colorTodayBg));
            fontColor = "#" + String.format("%06X", 0xFFFFFF & ContextCompat.getColor(context, R.color.colorTodayFont));
            maskColor = "#" + String.format("%06X", 0xFFFFFF & ContextCompat.getColor(context, R.color.colorTodayMask));
        }
        if (motto == null) motto = "";
        fontSizeDp = 14;
        likeNum = 0;
        liked = false;
        createdAt = SDateTime.getEpochTime();
        updatedAt = 0;
    }

    public static void setDefResId(int bgResId, int clipResId, int mottoResId) {
        sDefBgResId = bgResId;
        sDefClipResId = clipResId;
        sDefMottoResId = mottoResId;
    }

    /**
     * Accepts "#RRGGBB", where alpha is forced to 0xFF and characters after the seventh are
     * ignored, or "(r,g,b,a)" with a as a fraction. Null or any other form gives 0. For
     * "(255,0,0,0.5)", alpha is (int)(0.5*256+0.5)-1 = 127; for a = 1.0 it is 255.
     */
    public static int getColor(String colorStr) {
        int alpha = 0;
        int red = 0;
        int green = 0;
        int blue = 0;
        if (colorStr != null) {
            try {
                if (colorStr.startsWith("#") && colorStr.length() >= 7) {
                    alpha = 0xff;
                    red = Integer.parseInt(colorStr.substring(1, 3), 16) & 0xFF;
                    green = Integer.parseInt(colorStr.substring(3, 5), 16) & 0xFF;
                    blue = Integer.parseInt(colorStr.substring(5, 7), 16) & 0xFF;

                } else if (colorStr.startsWith("(") && colorStr.endsWith(")")) {
                    String[] strArr = colorStr.substring(1, colorStr.length() - 1).split(",");
                    if (strArr.length != 4) {
                        return 0;
                    }
                    alpha = Math.max(0, (int)(Float.parseFloat(strArr[3]) * (0xff + 1) + 0.5f) - 1);
                    alpha = alpha & 0xFF;
                    red = Integer.parseInt(strArr[0]) & 0xFF;
                    green = Integer.parseInt(strArr[1]) & 0xFF;
                    blue = Integer.parseInt(strArr[2]) & 0xFF;

                } else {
                    return 0;
                }

            } catch (Exception e) {
                log("Exception: " + e.getMessage());
            }
        }
        // Each part is masked to 8 bits, so adding equals OR-ing; an alpha of 0xFF makes the int
        // negative, as Android color ints are.
        return (alpha << 24) + (red << 16) + (green << 8) + blue;
    }

    public static String getSuffix() {
        return "s";
    }

    /**
     * Returns a new object built by Gson from the JSON; this instance is left unchanged.
     */
    public SToday decode(String data) {
        Gson encoder = new Gson();
        return encoder.fromJson(data, SToday.class);
    }

    public String encode() {
        Gson encoder = new Gson();
        return encoder.toJson(this);
    }

    /**
     * Copies each field by reference; a null copy leaves every field at its Java default, with
     * null strings and zero numbers.
     */
    public SToday(SToday copy) {
        if (copy != null) {
            id = copy.id;
            depoch = copy.depoch;
            uriBg = copy.uriBg;
            uriClip = copy.uriClip;
            motto = copy.motto;
            bgColor = copy.bgColor;
            fontColor = copy.fontColor;
            fontSizeDp = copy.fontSizeDp;
            maskColor = copy.maskColor;
            likeNum = copy.likeNum;
            liked = copy.liked;
            createdAt = copy.createdAt;
            updatedAt = copy.updatedAt;
        }
    }

    public boolean inTodayMode() {
        return SConfigsBase.isInTodayMode();
    }

    public void setInTodayMode(boolean ok) {
        SConfigsBase.setInTodayMode(ok);
    }

    public boolean myBgAvailable() {
        String bgUri = SConfigsBase.getTodayMyBgUri();
        String clipUri = SConfigsBase.getTodayMyBgClip();
        if (bgUri == null || bgUri.isEmpty() || clipUri == null || clipUri.isEmpty()) return false;
        if (bgUri.startsWith("content://")) return false;
        File bgFile = new File(bgUri);
        File clipFile = new File(clipUri);
        return bgFile.exists() && clipFile.exists();
    }

    public String getDateString() {
        return SRecord.getTimeString(SDateTime.getDayBeginEpoch(depoch), "yyyy-MM-dd");
    }

    /**
     * An empty location falls back to the default resource. Otherwise Glide loads a circle-cropped
     * image keyed by the file's last-modified time, so a file replaced at the same location loads
     * again instead of coming from cache. Failures are logged and leave the view unchanged.
     */
    public void showBg(ImageView iv) {
        if (iv == null) return;
        if (uriBg == null || uriBg.isEmpty()) {
            iv.setImageResource(sDefBgResId);
            return;
        }
        try {
            ObjectKey sig = new ObjectKey(SFileManager.getFileLastModified(iv.getContext(), uriBg));
            Glide.with(iv.getContext()).load(uriBg).transform(new CircleCrop())
                    .signature(sig).transition(DrawableTransitionOptions.withCrossFade()).into(iv);
        } catch (Exception e) {
            log("Exception: " + e.getMessage());
        }
    }

    /**
     * Same steps as showBg, using the clip location and the default clip resource.
     */
    public void showClip(ImageView iv) {
        if (iv == null) return;
        if (uriClip == null || uriClip.isEmpty()) {
            iv.setImageResource(sDefClipResId);
            return;
        }
        try {
            ObjectKey sig = new ObjectKey(SFileManager.getFileLastModified(iv.getContext(), uriClip));
            Glide.with(iv.getContext()).load(uriClip).transform(new CircleCrop())
                    .signature(sig).transition(DrawableTransitionOptions.withCrossFade()).into(iv);
        } catch (Exception e) {
            log("Exception: " + e.getMessage());
        }
    }

    /**
     * The like icon is picked only in today mode, and any other mode sets resource 0. The count
     * text is filled only in today mode when it is at least 100. Both views are then set to GONE.
     */
    public void showLikeInfo(ImageView ivLike, TextView tvLikeNum) {
        if (ivLike != null) {
            int resId = 0;
            if (inTodayMode()) {
                resId = liked ? R.drawable.img_today_like_h : R.drawable.img_today_like_d;
            }
            ivLike.setImageResource(resId);
            ivLike.setVisibility(View.GONE);
        }
        if (tvLikeNum != null) {
            tvLikeNum.setTextColor(getColor(fontColor));
            String numStr = "";
            if (inTodayMode() && likeNum >= 100) numStr += likeNum;
            tvLikeNum.setText(numStr);
            tvLikeNum.setVisibility(View.GONE);
        }
    }

    /**
     * Text size is in dp. In today mode the mask color becomes the background and the motto is
     * shown; otherwise the background is 0 and the text is empty.
     */
    public void showMotto(TextView tvMotto) {
        if (tvMotto == null) return;
        tvMotto.setTextColor(getColor(fontColor));
        tvMotto.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSizeDp);
        String mottoStr = "";
        if (inTodayMode()) {
            tvMotto.setBackgroundColor(getColor(maskColor));
            mottoStr = motto;
        } else {
            tvMotto.setBackgroundColor(0);
        }
        tvMotto.setText(mottoStr);
    }

    public void showToolBar(View toolBar) {
        if (toolBar != null) {
            toolBar.setBackgroundColor(inTodayMode() ? getColor(maskColor) : 0);
        }
    }
}
