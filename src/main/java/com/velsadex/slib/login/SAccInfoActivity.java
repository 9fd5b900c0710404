/*
 * Shows and edits the signed-in account's profile: avatar, nickname, gender, birthday, signature
 * and membership status, plus entry to the security center and logout. Each edit opens a picker,
 * dialog or text-input screen. Its callback writes the field into mUserAcc, saves it, sends it
 * through SLoginApi.setUserInfo and calls update(), which reloads the account and redraws every
 * row. The avatar is clipped to a circle in the gallery screen, then uploaded behind a waiting
 * window and followed by a success or failure tip. The amb* methods handle the membership bar and
 * its bubble, and update() ends by refreshing them.
 */
package com.velsadex.slib.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.activity.STextInputActivity;
import com.velsadex.slib.activity.gallery.SGalleryActivity;
import com.velsadex.slib.business.SPayController;
import com.velsadex.slib.core.SHandler;
import com.velsadex.slib.dialog.SBuyMemberDlg;
import com.velsadex.slib.dialog.SDatePicker;
import com.velsadex.slib.dialog.SGenderSelDlg;
import com.velsadex.slib.info.SUserAcc;
import com.velsadex.slib.widget.SImageView;
import com.velsadex.slib.widget.STipTextView;
import com.velsadex.slib.widget.SWaitingWindow;

import java.util.Locale;

public class SAccInfoActivity extends SActivityBase {
    private static final String TAG = "SAccInfoActivity";
    private static final boolean DEBUG = false;

    /**
     * Length limits handed to STextInputActivity for the nickname and signature inputs.
     */
    private static final int NICKNAME_LEN_MAX = 20;
    private static final int SIGNATURE_LEN_MAX = 120;

    /**
     * The single in-memory copy of the account that every handler changes; update() reloads it
     * from storage before each redraw.
     */
    private final SUserAcc mUserAcc = new SUserAcc();

    private STipTextView mTipView;

    private SWaitingWindow mWaitingWindow;

    /**
     * Non-null only while a delayed finish from logout() is pending; onDestroy and a repeat logout
     * use it to cancel that post.
     */
    private SHandler mHandler;

    private SMemberInfoBubble mMib;

    /**
     * Starts the screen with no result callback and a slide-in-from-right animation; a null caller
     * is ignored.
     */
    public static void startActivityForResult(SActivityBase activity) {
        if (activity != null) {
            activity.startActivityForResult(new Intent(activity, SAccInfoActivity.class), null);
            activity.overridePendingTransition(R.anim.anim_activity_in_from_right, R.anim.anim_activity_stay_put);
        }
    }

    // Logging is disabled.
    private static void log(String msg) {
    }

    /**
     * Opens the gallery with circular clipping and the avatar clip note; onAvatarClipResult
     * receives the clipped file path and uploads it.
     */
    private void setAvatar() {
        SGalleryActivity.startActivityForResult(this, 0, "_av", SGalleryActivity.CLIP_SHAPE_CIRCLE, 0.0f, 0.0f, 256.0f, getString(R.string.slib_avatar_clip_note), this::onAvatarClipResult);
    }

    /**
     * Asks the system document picker for any openable image, with the result going to
     * onImageSelected.
     */
    public void selectImage() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);

        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        startActivityForResult(intent, SAccInfoActivity::onImageSelected);
    }

    /**
     * The current name prefills the input, and the length is capped by NICKNAME_LEN_MAX.
     */
    private void setNickname() {
        STextInputActivity.startActivityForResult(this, getString(R.string.slib_nickname), mUserAcc.uname, getString(R.string.slib_set_nickname), NICKNAME_LEN_MAX, false, this::onNicknameResultSet);
    }

    /**
     * The dialog starts on the stored gender value and reports the choice to onGenderSelected.
     */
    private void setGender() {
        SGenderSelDlg.showDialog(this, mUserAcc.gender, this::onGenderSelected);
    }

    private void setSignature() {
        ambCloseBubble();
        STextInputActivity.startActivityForResult(this, getString(R.string.slib_signature), mUserAcc.signature, getString(R.string.slib_set_signature), SIGNATURE_LEN_MAX, false, this::onSignatureResult);
    }

    private void setBirthday() {
        // Fallback date the picker opens on when no birthday is stored; a stored value greater
        // than zero replaces it with the account's formatted date.
        String birthday = "2000-01-01";

        ambCloseBubble();

        if (mUserAcc != null) {
            if (mUserAcc.birthday > 0)
                birthday = mUserAcc.getBirthday();
        }

        SDatePicker.showDialog(this, birthday, null, null, this::onBirthdaySet);
    }

    /**
     * A confirmed result from the security center closes this screen as well.
     */
    private void onSecurityCenterResult(int resultCode, Intent data) {
        if (resultCode == RESULT_CODE_CONFIRMED)
            finish();
    }

    static void onImageSelected(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (data != null) {
                data.getData();
            }
        }
    }

    /**
     * Only RESULT_CODE_OK with data is applied, so a cancel leaves the account untouched. The new
     * name is saved locally first, then sent through SLoginApi, then update() reloads and redraws.
     */
    private void onNicknameResultSet(int resultCode, Intent data) {
        if (resultCode == RESULT_CODE_OK) {
            if (data != null) {
                mUserAcc.uname = data.getStringExtra(STextInputActivity.EXTRA_TEXT_INPUT_RESULT);
                mUserAcc.save();
                SLoginApi.setUserInfo(this, mUserAcc);
                update();
            }
        }
    }

    /**
     * Same save, send and redraw order as the nickname, applied to the signature text.
     */
    private void onSignatureResult(int resultCode, Intent data) {
        if (resultCode == RESULT_CODE_OK) {
            if (data != null) {
                mUserAcc.signature = data.getStringExtra(STextInputActivity.EXTRA_TEXT_INPUT_RESULT);
                mUserAcc.save();
                SLoginApi.setUserInfo(this, mUserAcc);
                update();
            }
        }
    }

    /**
     * Follows the same save, send and redraw order as the text results, with no result code to
     * check.
     */
    private void onGenderSelected(int gender) {
        mUserAcc.gender = gender;
        mUserAcc.save();
        SLoginApi.setUserInfo(this, mUserAcc);
        update();
    }

    /**
     * The year, month and day reach setBirthday exactly as the date picker reports them.
     */
    private void onBirthdaySet(int year, int month, int day) {
        if (mUserAcc != null) {
            mUserAcc.setBirthday(year, month, day);
            mUserAcc.save();
            SLoginApi.setUserInfo(this, mUserAcc);
            update();
        }
    }

    /**
     * Reloads the account from storage first, so the rows show what was saved. Each edit arrow is
     * hidden when its isSi* check is true, which matches the click handlers that skip editing in
     * that case.
     */
    private void update() {
        View v;
        TextView tv;
        String str;
        int color;

        mUserAcc.load();

        v = findViewById(R.id.slib_aia_iv_avatar);
        mUserAcc.showAvatarImage((ImageView)v);
        v = findViewById(R.id.slib_aia_iv_avatar_arrow);
        if (mUserAcc.isSiAvatar())
            v.setVisibility(View.INVISIBLE);
        else
            v.setVisibility(View.VISIBLE);

        // A null or empty value shows a hint string in the minor color instead of the value in the
        // major color; the birthday and signature rows below follow the same rule.
        tv = findViewById(R.id.slib_aia_tv_nickname);
        str = mUserAcc.getUname();
        if (str == null || str.isEmpty()) {
            str = getString(R.string.slib_set_nickname);
            color = ContextCompat.getColor(this, R.color.colorLoginTextMinor);
        } else
            color = ContextCompat.getColor(this, R.color.colorLoginTextMajor);
        tv.setTextColor(color);
        tv.setText(str);
        v = findViewById(R.id.slib_aia_iv_nickname_arrow);
        if (mUserAcc.isSiUname())
            v.setVisibility(View.INVISIBLE);
        else
            v.setVisibility(View.VISIBLE);

        tv = findViewById(R.id.slib_aia_tv_gender);
        tv.setText(mUserAcc.getGender(this));
        v = findViewById(R.id.slib_aia_iv_gender_arrow);
        if (mUserAcc.isSiGender())
            v.setVisibility(View.INVISIBLE);
        else
            v.setVisibility(View.VISIBLE);

        tv = findViewById(R.id.slib_aia_tv_birthday);
        str = mUserAcc.getBirthday();
        if (str == null || str.isEmpty()) {
            str = getString(R.string.slib_not_set);
            color = ContextCompat.getColor(this, R.color.colorLoginTextMinor);
        } else
            color = ContextCompat.getColor(this, R.color.colorLoginTextMajor);
        tv.setTextColor(color);
        tv.setText(str);

        tv = findViewById(R.id.slib_aia_tv_signature);
        str = mUserAcc.signature;
        if (str == null || str.isEmpty()) {
            str = getString(R.string.slib_set_signature);
            color = ContextCompat.getColor(this, R.color.colorLoginTextMinor);
        } else
            color = ContextCompat.getColor(this, R.color.colorLoginTextMajor);
        tv.setTextColor(color);
        tv.setText(str);

        // The membership row is redrawn last, from the same freshly loaded account.
        ambUpdate();
    }

    /**
     * Fetches account info from the server. On success the rows are redrawn; errors are ignored,
     * so the locally loaded values stay on screen.
     */
    private void updateInfo() {
        SLoginApi.updateUserInfo(this, mUserAcc, new SLoginApi.EventHandler() {
            @Override
            public void onDone(String msg) {
                update();
            }

            @Override
            public void onError(int errno, String msg) {
            }
        });
    }

    /**
     * Clears mHandler before finishing, so onDestroy finds no pending post to cancel.
     */
    final Runnable mRunnable = () -> {
        mHandler = null;
        finish();
    };

    /**
     * Signs out, shows the waiting window and then finishes through mRunnable after a delay of
     * 100.
     */
    private void logout() {
        ambCloseBubble();
        SLoginApi.logout(this);
        mWaitingWindow.open(this, getString(R.string.slib_plase_wait));

        // Any earlier pending finish is cancelled, so at most one mRunnable is queued.
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
            mHandler = null;
        }

        mHandler = new SHandler();
        mHandler.postDelayed(mRunnable, 100);
    }

    /**
     * Closes the waiting window opened by uploadAvatar and shows the result tip in the failure or
     * success color.
     */
    private void uploadAvatarEnd(boolean failed) {
        mWaitingWindow.close();
        int color;
        String str;
        if (failed) {
            color = ContextCompat.getColor(this, R.color.colorFailed);
            str = getString(R.string.slib_upload_avatar_failed);
        } else {
            color = ContextCompat.getColor(this, R.color.colorSucceeded);
            str = getString(R.string.slib_upload_avatar_succeeded);
        }

        mTipView.setTextColor(color);
        mTipView.setText(str);
        mTipView.show(1, 2000);
    }

    private void uploadAvatar(String avatarFile) {
        // The waiting window opens right after the request is issued; both callbacks close it
        // through uploadAvatarEnd.
        SLoginApi.uploadAvatar(this, mUserAcc, avatarFile, new SLoginApi.EventHandler() {
            @Override
            public void onDone(String msg) {
                // A non-empty message on onDone counts as failure. For example, a msg of "" or
                // null refreshes the avatar through update() and shows the success tip, while any
                // text skips the refresh and shows the failure tip.
                boolean failed = false;
                if (msg != null && !msg.isEmpty())
                    failed = true;
                else
                    update();
                uploadAvatarEnd(failed);
            }

            @Override
            public void onError(int errno, String msg) {
                uploadAvatarEnd(true);
            }
        });
        mWaitingWindow.open(this, getString(R.string.slib_plase_wait));
    }

    private void onAvatarClipResult(int resultCode, Intent data) {
        // A cancelled clip or missing data uploads nothing.
        if (resultCode == RESULT_CODE_OK && data != null) {
            String clipPath = data.getStringExtra(SGalleryActivity.EXTRA_RESULT_CLIP);
            log("clipPath: " + clipPath);
            uploadAvatar(clipPath);
        }
    }

    private void enterSecurityCenter() {
        ambCloseBubble();
        SSecurityCenterActivity.startActivityForResult(this, this::onSecurityCenterResult);
    }

    /**
     * When SPayController reports payment as available, the membership bar shows and the separator
     * line hides. Otherwise both membership views hide and the plain line shows. Click listeners
     * are attached in both cases, and the bubble starts closed.
     */
    private void ambInit() {
        View vMembershipLine, vMembership, layMembership;

        vMembershipLine = findViewById(R.id.slib_aia_v_membership_line);
        vMembership = findViewById(R.id.slib_aia_v_membership);
        layMembership = findViewById(R.id.slib_aia_lay_membership);

        if (SPayController.getInstance().available()) {
            vMembershipLine.setVisibility(View.GONE);
            vMembership.setVisibility(View.VISIBLE);
            layMembership.setVisibility(View.VISIBLE);
        } else {
            vMembershipLine.setVisibility(View.VISIBLE);
            vMembership.setVisibility(View.GONE);
            layMembership.setVisibility(View.GONE);
        }

        layMembership.setOnClickListener(v -> ambBarClick());
        findViewById(R.id.slib_aia_stb_amb_btn).setOnClickListener(v -> ambBtnClick());

        mMib = findViewById(R.id.slib_aia_mib_info);

        ambCloseBubble();
    }

    /**
     * Picks the logo, message and button text by vipType. "temp" and "vip" get a colored logo and
     * the renew label; anything else, null included, gets a grayscale logo and the join label.
     */
    private void ambUpdate() {
        TextView tv;
        SImageView siv;
        int resId;
        String msg, btnStr;

        siv = findViewById(R.id.slib_aia_siv_amb_logo);
        tv = findViewById(R.id.slib_aia_tv_amb_msg);
        TextView btn = findViewById(R.id.slib_aia_stb_amb_btn);

        String vipType = mUserAcc.getVipType();
        if (vipType != null && vipType.equals("temp")) {
            siv.setImageResource(R.drawable.img_watch_video);
            siv.setGrayscaleMode(false);
            btnStr = getString(R.string.slib_amb_renew);
            resId = R.string.slib_pay_temp_member;
            msg = getString(resId);
        } else if (vipType != null && vipType.equals("vip")) {
            siv.setImageResource(R.drawable.img_vip);
            siv.setGrayscaleMode(false);
            btnStr = getString(R.string.slib_amb_renew);
            if (mUserAcc.vipExpired())
                msg = getString(R.string.slib_amb_member_expired);
            else {
                resId = R.string.slib_amb_member_days;
                msg = getString(resId);
                // The day count replaces every X in the template; for example, with a template
                // such as "X days", a vipDays() of 12 gives "12 days".
                msg = msg.replace("X", String.format(Locale.getDefault(), "%d", mUserAcc.vipDays()));
            }
            // Donors get the donor label placed in front with a middle-dot separator, whether or
            // not the membership has expired.
            if (mUserAcc.isDonor()) {
                resId = R.string.slib_amb_donor;
                msg = getString(resId) + " · " + msg;
            }
        } else {
            siv.setImageResource(R.drawable.img_vip);
            siv.setGrayscaleMode(true);
            btnStr = getString(R.string.slib_amb_join);
            resId = R.string.slib_amb_not_member;
            msg = getString(resId);
        }

        tv.setText(msg);
        btn.setText(btnStr);
    }

    /**
     * A purchase triggers a full redraw so the membership row shows the new status; a cancel
     * changes nothing.
     */
    private void onBuyMemberResult(boolean bought) {
        if (bought)
            update();
    }

    private void handleBackClick(View v) {
        finish();
    }

    /**
     * Avatar, nickname and gender clicks close the bubble first and skip the editor when their
     * isSi* check is true.
     */
    private void handleAvatarClick(View v) {
        ambCloseBubble();
        if (!mUserAcc.isSiAvatar())
            setAvatar();
    }

    private void handleNicknameClick(View v) {
        ambCloseBubble();
        if (!mUserAcc.isSiUname())
            setNickname();
    }

    private void handleGenderClick(View v) {
        ambCloseBubble();
        if (!mUserAcc.isSiGender())
            setGender();
    }

    private void handleBirthdayClick(View v) {
        setBirthday();
    }

    private void handleSignatureClick(View v) {
        setSignature();
    }

    private void handleSecurityCenterClick(View v) {
        enterSecurityCenter();
    }

    private void handleLogoutClick(View v) {
        logout();
    }

    private void openBuyMemberDlg() {
        ambCloseBubble();
        SBuyMemberDlg.showDialog(this, this::onBuyMemberResult);
    }

    /**
     * Members toggle the details bubble, and non-members go straight to the purchase dialog; the
     * bar's button always opens the dialog.
     */
    private void ambBarClick() {
        if (mUserAcc.isVip()) {
            ambToggleBubble();
        } else {
            openBuyMemberDlg();
        }
    }

    private void ambBtnClick() {
        openBuyMemberDlg();
    }

    /**
     * Shows the bubble for the current account, anchored at the bubble layout, only if it is not
     * already visible.
     */
    private void ambOpenBubble() {
        View v;

        if (!mMib.isShowing()) {
            v = findViewById(R.id.slib_aia_lay_bubble);
            mMib.show(mUserAcc, v);
        }
    }

    private void ambCloseBubble() {
        // The bubble is not set up when onCreate finishes early for an empty account
        if (mMib != null)
            mMib.hide();
    }

    private void ambToggleBubble() {
        if (!mMib.isShowing())
            ambOpenBubble();
        else
            ambCloseBubble();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the value is already in place while the base class's
        // onCreate runs.
        passwordProtectLayResId = R.id.slib_aia_lay_password_protect;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slib_activity_acc_info);
        // The account must be loaded before the empty check below. The waiting window and tip view
        // are created before that check, so onPause still finds mTipView after an early finish.
        mUserAcc.load();

        ViewGroup lay = findViewById(R.id.slib_aia_lay_frame);
        mWaitingWindow = new SWaitingWindow(lay, 1);

        mTipView = findViewById(R.id.slib_aia_stv_avatar);

        // Starts the server refresh; its onDone redraws all rows.
        updateInfo();
        // An empty account closes the screen before any listeners or membership views are set up,
        // which is why ambCloseBubble checks mMib for null.
        if (mUserAcc.isEmpty()) {
            finish();
            return;
        }

        findViewById(R.id.slib_aia_sib_back).setOnClickListener(this::handleBackClick);
        findViewById(R.id.slib_aia_lay_avatar).setOnClickListener(this::handleAvatarClick);
        findViewById(R.id.slib_aia_lay_nickname).setOnClickListener(this::handleNicknameClick);
        findViewById(R.id.slib_aia_lay_gender).setOnClickListener(this::handleGenderClick);
        findViewById(R.id.slib_aia_lay_birthday).setOnClickListener(this::handleBirthdayClick);
        findViewById(R.id.slib_aia_lay_signature).setOnClickListener(this::handleSignatureClick);
        findViewById(R.id.slib_aia_lay_security_center).setOnClickListener(this::handleSecurityCenterClick);
        findViewById(R.id.slib_aia_stb_logout).setOnClickListener(this::handleLogoutClick);

        ambInit();
    }

    @Override
    public void onDestroy() {
        log("onDestroy");
        // Cancels any finish still queued by logout() so it does not run on a destroyed activity.
        ambCloseBubble();
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
            mHandler = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        log("onPause");
        super.onPause();
        // Plays the slide-out animation and releases the tip view whenever the screen leaves the
        // foreground.
        overridePendingTransition(0, R.anim.anim_activity_out_to_left);
        mTipView.release();
    }

    @Override
    public void onResume() {
        log("onResume");
        super.onResume();
        // Redraws on every return, picking up anything saved while another screen was on top.
        update();
    }
}
