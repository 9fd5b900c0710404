/*
 * Dispatches a click to one of six handlers chosen by kind, passing along two objects captured at
 * construction together with the clicked view. The types of the pair depend on kind and range from
 * gallery fragments to dialogs and login handlers, so a mismatched pair fails with
 * ClassCastException only when the click happens.
 */
package com.velsadex.slib.activity.gallery;

import android.app.Dialog;
import android.view.View;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.core.SFragment;
import com.velsadex.slib.dialog.SInputCodeDlg;
import com.velsadex.slib.dialog.SPmtDlg;
import com.velsadex.slib.login.SLogin;
import com.velsadex.slib.widget.STextEditor;

public final class DispatchPairClickListener implements View.OnClickListener {
    public final Object first; public final Object second; public final int kind;
    public DispatchPairClickListener(int kind, Object first, Object second) { this.kind = kind; this.first = first; this.second = second; }

    @Override public final void onClick(View view) {
        switch (kind) {
            case 0: ((SGalleryClipFragment) first).confirmClip((SGalleryActivity) second, view); break;
            // The review fragment's cancel button uses kind 1, with the fragment as first and the
            // activity as second.
            case 1: SGalleryReviewFragment.onCancelClick((SGalleryReviewFragment) first, (SGalleryActivity) second, view); break;
            case 2: ((SInputCodeDlg) first).done((STextEditor) second, view); break;
            case 3: SPmtDlg.onDetailClick((SPmtDlg) first, (Dialog) second, view); break;
            case 4: SLogin.onActivityInitClick((SActivityBase) first, (SLogin.EventHandler) second, view); break;
            // Kind 5 and any higher value reach the fragment-based login path.
            default: SLogin.onFragmentInitClick((SFragment) first, (SLogin.EventHandler) second, view);
        }
    }
}
