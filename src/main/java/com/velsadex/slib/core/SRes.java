/*
 * Keeps a shared list of bindings, each an activity class, a view id and a drawable, and pushes
 * those images into an activity's ImageViews when it checks in. Bindings are added with register
 * or regImgBack. checkIn applies every matching binding in registration order, so a later binding
 * for the same view wins.
 */
package com.velsadex.slib.core;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.activity.SAuthorsWorksActivity;
import com.velsadex.slib.activity.SSearchActivityBase;
import com.velsadex.slib.activity.SShareActivityBase;
import com.velsadex.slib.activity.STermsOfUseActivity;
import com.velsadex.slib.activity.STextInputActivity;
import com.velsadex.slib.activity.gallery.SGalleryActivity;
import com.velsadex.slib.login.SAccInfoActivity;
import com.velsadex.slib.login.SCancellationActivity;
import com.velsadex.slib.login.SFindLocalPwdActivity;
import com.velsadex.slib.login.SFindPasswordActivity;
import com.velsadex.slib.login.SLoginActivity;
import com.velsadex.slib.login.SModifyEmailActivity;
import com.velsadex.slib.login.SModifyPhoneActivity;
import com.velsadex.slib.login.SRegisterActivity;
import com.velsadex.slib.login.SSecurityCenterActivity;
import com.velsadex.slib.platform.SSyncActivityBase;

import java.util.ArrayList;
import java.util.List;

/**
 * This class will not change the UI interface design
 * It will only handles component attribute changes when
 * you need to configure the app with different colors.
 */

public class SRes {
    private static final String TAG = "SRes";

    /**
     * While false, log() discards every message and Log.d is never reached.
     */
    public static final boolean DEBUG = false;

    /**
     * Created on the first getInstance() call and then shared; there is no locking around its
     * creation.
     */
    private static SRes sInstance = null;
    /**
     * Bindings in registration order; entries are never removed and duplicates are kept.
     */
    private final List<Item> mItemList = new ArrayList<>();

    /**
     * One binding: the activity class to match, a view id looked up in that activity, and the
     * drawable resource to place in it.
     */
    public static class Item {
        public final Class<?> cls;
        public final int id;
        public final int res;

        public Item(Class<?> cls, int id, int res) {
            this.cls = cls;
            this.id = id;
            this.res = res;
        }
    }

    public static SRes getInstance() {
        if (sInstance == null) {
            sInstance = new SRes();
        }
        return sInstance;
    }

    private SRes() {
        mItemList.clear();
    }

    private static void log(String text) {
        if (DEBUG) {
            Log.d(TAG, text);
        }
    }

    /**
     * A null activity is ignored. Otherwise every binding is tested, and when two match the same
     * view the later one's image is set last.
     */
    public void checkIn(SActivityBase activity) {
        if (activity == null) return;

        for (Item item : mItemList) {
            // Matches the exact class or any subclass, so a binding on a base class such as
            // SSearchActivityBase reaches every screen derived from it.
            if (activity.getClass().equals(item.cls) ||
                item.cls.isAssignableFrom(activity.getClass())) {
                View view = activity.findViewById(item.id);
                // instanceof is false for null, so an id missing from the layout, or one naming a
                // non-ImageView, is skipped without error.
                if (view instanceof ImageView) {
                    ((ImageView) view).setImageResource(item.res);
                }
            }
        }
    }

    /**
     * Binds one drawable to the back button of 16 library screens; calling it again appends 16
     * more bindings, which win because they are applied later.
     */
    public void regImgBack(int res) {
        register(SAccInfoActivity.class, R.id.slib_aia_sib_back, res);
        register(SAuthorsWorksActivity.class, R.id.slib_awa_sib_back, res);
        register(SCancellationActivity.class, R.id.slib_canc_sib_back, res);
        register(SFindLocalPwdActivity.class, R.id.slib_flpw_sib_back, res);
        register(SFindPasswordActivity.class, R.id.slib_fpwd_sib_back, res);
        register(SGalleryActivity.class, R.id.slib_aga_stb_ans_back, res);
        register(SLoginActivity.class, R.id.slib_login_sib_back, res);
        register(SModifyEmailActivity.class, R.id.slib_meml_sib_back, res);
        register(SModifyPhoneActivity.class, R.id.slib_mpho_sib_back, res);
        register(SRegisterActivity.class, R.id.slib_reg_sib_back, res);
        register(SSearchActivityBase.class, R.id.slib_sra_sib_back, res);
        register(SSecurityCenterActivity.class, R.id.slib_secc_sib_back, res);
        register(SShareActivityBase.class, R.id.slib_sha_sib_back, res);
        register(SSyncActivityBase.class, R.id.slib_syna_sib_back, res);
        register(STermsOfUseActivity.class, R.id.slib_tua_sib_back, res);
        register(STextInputActivity.class, R.id.slib_tia_sib_back, res);
    }

    /**
     * Appends without checking for duplicates; the binding only affects activities that check in
     * afterwards.
     */
    public void register(Class<?> cls, int id, int res) {
        Item item = new Item(cls, id, res);
        mItemList.add(item);
    }
}
