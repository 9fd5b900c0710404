/*
 * Turns one SAccInfoActivity into a single callback object for date picking, buy-member dismissal,
 * gender selection and activity results. Date, dismissal and gender events always go straight to
 * static handlers on the activity. Only activity results look at the index fixed at construction,
 * so each launch site creates its own instance with the index for its screen.
 */
package com.velsadex.slib.login;

import android.content.Intent;

import com.velsadex.slib.activity.SResultCallback;
import com.velsadex.slib.dialog.SBuyMemberDlg;
import com.velsadex.slib.dialog.SDatePicker;
import com.velsadex.slib.dialog.SGenderSelDlg;

public final class AccInfoCallbacks implements SResultCallback, SBuyMemberDlg.EventHandler,
        SDatePicker.OnDateSetListener, SGenderSelDlg.EventHandler {
    /**
     * Read only by onActivityResult. Values 0, 2 and 3 each have a named handler, and every other
     * value, 1 included, goes to the avatar clip handler.
     */
    public final int index;
    public final SAccInfoActivity activity;

    public AccInfoCallbacks(SAccInfoActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    /**
     * The index plays no part here, so every instance forwards the picked date the same way.
     */
    @Override
    public final void onDateSet(int year, int month, int day) {
        SAccInfoActivity.onBirthdaySet(this.activity, year, month, day);
    }

    @Override
    public final void onDismiss(boolean result) {
        SAccInfoActivity.onBuyMemberResult(this.activity, result);
    }

    @Override
    public final void onSelected(int gender) {
        SAccInfoActivity.onGenderSelected(this.activity, gender);
    }

    @Override
    public final void onActivityResult(int resultCode, Intent data) {
        switch (this.index) {
            case 0:
                SAccInfoActivity.onSignatureResult(this.activity, resultCode, data);
                break;
            case 2:
                SAccInfoActivity.onNicknameResult(this.activity, resultCode, data);
                break;
            case 3:
                SAccInfoActivity.onSecurityCenterResult(this.activity, resultCode, data);
                break;
            default:
                SAccInfoActivity.onAvatarClipResult(this.activity, resultCode, data);
                break;
        }
    }
}
