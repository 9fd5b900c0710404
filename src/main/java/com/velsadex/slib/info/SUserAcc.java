/*
 * Holds the signed-in user's account in memory and moves it to and from the persisted settings in
 * SConfigsBase. load copies every stored field in and rebuilds the assets object from its stored
 * JSON, save writes the profile fields back, and clear blanks them. Display getters prefer the
 * si-prefixed value over the plain one when type is set and that value is present. VIP and donor
 * queries go to SUserAssets and return empty, false or 0 when the account is empty or assets were
 * never loaded. The isSi checks call isEmpty on type and the si strings, so load or clear should
 * run before the getters.
 */
package com.velsadex.slib.info;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.velsadex.slib.R;
import com.velsadex.slib.utils.SDateTime;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class SUserAcc {
    private static final String TAG = "SUserAcc";
    private static final boolean DEBUG = false;

    public long id;
    public String token;
    public String type;
    public String siid;
    public String sitoken;
    public String siname;
    public int sigender;
    public String siavatar;
    public String uname;
    public String email;
    public String phone;
    public int gender;
    public int birthday; // birthday epoch
    public String signature;
    public String avatar;
    public String scode;
    public String ext;
    public String params;
    public int timestamp;

    /**
     * Null until load or loadAssets runs, and set back to null by clear; every VIP query checks
     * it.
     */
    private SUserAssets assets = null;

    private static int sDefAvatar = R.drawable.img_login_head;

    /**
     * Only memory is reset, apart from the assets JSON, which is written to storage at once as an
     * empty array; save must follow to persist the blank profile. ext, params and timestamp are
     * left as they were.
     */
    public void clear() {
        id = 0;
        token = "";
        type = "";
        siid = "";
        sitoken = "";
        siname = "";
        sigender = 0;
        siavatar = "";
        uname = "";
        email = "";
        phone = "";
        gender = 0;
        birthday = 0;
        signature = "";
        avatar = "";
        scode = "";
        setUserAccAssetsJson("[]");
        assets = null;
    }

    /**
     * Static: reads the stored id, which can differ from this instance's id field until save runs.
     */
    public static long getId() {
        return SConfigsBase.getUserAccId();
    }

    /**
     * Formats the start of the birthday's day as yyyy-MM-dd; the value from SDateTime is taken as
     * seconds, hence the multiplication by 1000. A zero or negative birthday, or a formatting
     * error, gives an empty string.
     */
    public String getBirthday() {
        if (birthday <= 0) return "";
        String birthdayStr = "";

        String pattern = "yyyy-MM-dd";
        SimpleDateFormat dtFormatter = (SimpleDateFormat) DateFormat.getInstance();
        dtFormatter.applyPattern(pattern);
        try {
            birthdayStr = dtFormatter.format(SDateTime.getDayBeginEpoch(birthday) * 1000L);
        } catch (Exception ex) {
            log("Exception: " + ex);
        }
        return birthdayStr;
    }

    public String getAvatarUrl(Context context) {
        String resName;
        if (isSiAvatar()) {
            resName = siavatar;
        } else {
            resName = avatar;
        }
        if (resName == null || resName.isEmpty()) return "";
        // For a name beginning with http, getResUrl returns an empty prefix, so the name itself
        // becomes the URL.
        return SAppInfo.getResUrl(context, resName) + resName;
    }

    public static int getDefAvatar() {
        return sDefAvatar;
    }

    public String getGender(Context context) {
        if (context == null) return "";

        int gender;
        if (isSiGender()) {
            gender = sigender;
        } else {
            gender = this.gender;
        }
        // Gender code 1 is male and 2 female; anything else, including the default 0, shows the
        // not-available string.
        String sGender = context.getString(gender == 1 ? R.string.slib_male : (gender == 2 ? R.string.slib_female : R.string.slib_na));
        return sGender;
    }

    public String getUname() {
        if (isSiUname()) {
            return siname;
        }
        return uname;
    }

    public String getVipType() {
        return (!isEmpty() && assets != null) ? assets.getVipType() : "";
    }

    public String getVipValidityPeriodStr(Context context) {
        return (!isEmpty() && assets != null) ? assets.getVipValidityPeriodStr(context) : "";
    }

    public boolean isDonor() {
        return (!isEmpty() && assets != null) ? assets.isDonor() : false;
    }

    public boolean isEmpty() {
        // An account counts as empty when it lacks a positive id or a non-empty token.
        return (id <= 0 || token == null || token.isEmpty());
    }

    public boolean isSiAvatar() {
        return (!type.isEmpty() && !siavatar.isEmpty());
    }

    public boolean isSiGender() {
        return (!type.isEmpty() && sigender > 0);
    }

    public boolean isSiUname() {
        return (!type.isEmpty() && !siname.isEmpty());
    }

    public boolean isVip() {
        return (!isEmpty() && assets != null) ? assets.isVip() : false;
    }

    private static void log(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }

    public void load() {
        id = SConfigsBase.getUserAccId();
        token = SConfigsBase.getUserAccToken();
        type = SConfigsBase.getUserAccSiType();
        siid = SConfigsBase.getUserAccSiId();
        sitoken = SConfigsBase.getUserAccSiToken();
        siname = SConfigsBase.getUserAccSiName();
        sigender = SConfigsBase.getUserAccSiGender();
        siavatar = SConfigsBase.getUserAccSiAvatar();
        uname = SConfigsBase.getUserAccUname();
        email = SConfigsBase.getUserAccEmail();
        phone = SConfigsBase.getUserAccPhone();
        gender = SConfigsBase.getUserAccGender();
        birthday = SConfigsBase.getUserAccBirthday();
        signature = SConfigsBase.getUserAccSignature();
        avatar = SConfigsBase.getUserAccAvatar();
        scode = SConfigsBase.getUserAccScode();
        // ext and timestamp are not stored, so loading resets them.
        ext = null;
        timestamp = 0;
        loadAssets();
    }

    public void loadAssets() {
        String assetsJsonStr = SConfigsBase.getUserAccAssetsJson();
        assets = new SUserAssets(assetsJsonStr);
    }

    public void save() {
        SConfigsBase.setUserAccId(id);
        SConfigsBase.setUserAccToken(token);
        SConfigsBase.setUserAccSiType(type);
        SConfigsBase.setUserAccSiId(siid);
        SConfigsBase.setUserAccSiToken(sitoken);
        SConfigsBase.setUserAccSiName(siname);
        SConfigsBase.setUserAccSiGender(sigender);
        SConfigsBase.setUserAccSiAvatar(siavatar);
        SConfigsBase.setUserAccUname(uname);
        SConfigsBase.setUserAccEmail(email);
        SConfigsBase.setUserAccPhone(phone);
        SConfigsBase.setUserAccGender(gender);
        SConfigsBase.setUserAccBirthday(birthday);
        SConfigsBase.setUserAccSignature(signature);
        SConfigsBase.setUserAccAvatar(avatar);
        SConfigsBase.setUserAccScode(scode);
    }

    public static void setDefAvatar(int resId) {
        SUserAcc.sDefAvatar = resId;
    }

    /**
     * Calendar months are zero-based, so callers pass 0 for January, and the time of day stays at
     * the current moment. The seconds then go through SDateTime.getDepoch before being stored, and
     * an exception leaves birthday unchanged.
     */
    public void setBirthday(int year, int month, int day) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.set(year, month, day);
            birthday = SDateTime.getDepoch((int) (calendar.getTimeInMillis() / 1000L));
        } catch (Exception ex) {
            log("Exception: " + ex);
        }
    }

    public void showAvatarImage(ImageView view) {
        if (view == null) return;
        String resName;
        if (isSiAvatar()) {
            resName = siavatar;
        } else {
            resName = avatar;
        }
        // The default avatar also shows for an empty account, even when an avatar name is still
        // set.
        if (resName == null || resName.isEmpty() || this.isEmpty()) {
            view.setImageResource(sDefAvatar);
        } else {
            try {
                Context context = view.getContext();
                // A corner radius of half the avatar dimension turns a center-cropped square of
                // that size into a circle.
                int cornersRadius = (int)(context.getResources().getDimension(R.dimen.login_avatar_size) / 2.0f);
                ArrayList transformations = new ArrayList<>();
                transformations.add(new CenterCrop());
                transformations.add(new RoundedCorners(cornersRadius));
                MultiTransformation<Bitmap> multiTransformation = new MultiTransformation<Bitmap>(transformations);
                RequestBuilder<Drawable> request = Glide.with(context)
                        .load(SAppInfo.getResUrl(context, resName) + resName)
                        .transform(multiTransformation);
                request = request.placeholder(sDefAvatar);
                // Glide loads the image asynchronously, showing the placeholder meanwhile and
                // playing no transition. Exceptions thrown while building the request are only
                // logged.
                request.transition(GenericTransitionOptions.withNoTransition()).into(view);
            } catch (Exception ex) {
                log("Exception: " + ex);
            }
        }
    }

    /**
     * Static, and it writes straight to storage; the in-memory assets object is not rebuilt until
     * loadAssets runs.
     */
    public static void setUserAccAssetsJson(String jsonStr) {
        SConfigsBase.setUserAccAssetsJson(jsonStr);
    }

    public int vipDays() {
        return (!isEmpty() && assets != null) ? assets.vipDays() : 0;
    }

    public boolean vipExpired() {
        return (!isEmpty() && assets != null) ? assets.vipExpired() : false;
    }

    public String vipName(Context context) {
        return (!isEmpty() && assets != null) ? assets.vipName(context) : "";
    }
}
