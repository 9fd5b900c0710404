/*
 * Routes many unrelated callback interfaces to methods elsewhere in the app, using two untyped
 * objects captured at construction and cast inside each callback. Each callback method expects its
 * own pair of types, so whoever builds an instance must pass objects that match the callback it
 * will be registered for; otherwise the casts throw ClassCastException only when that callback
 * fires. Only onDismiss reads kind, to choose between two targets.
 */
package com.velsadex.slib.activity.gallery;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.activity.SResultCallback;
import com.velsadex.slib.ad.business.SPmtAppAd;
import com.velsadex.slib.business.SAdController;
import com.velsadex.slib.business.SAdSdkBase;
import com.velsadex.slib.dialog.SBuyMemberDlg;
import com.velsadex.slib.dialog.SDonateDlg;
import com.velsadex.slib.dialog.SJoinMemberDlg;
import com.velsadex.slib.dialog.SPmtDlg;
import com.velsadex.slib.info.SMediaInfo;
import com.velsadex.slib.login.SLogin;
import com.velsadex.slib.opensdk.SGoogle;
import com.velsadex.slib.widget.SColorBar;
import com.velsadex.slib.widget.SOnWindowClosed;
import com.velsadex.slib.widget.medialib.SMediaLibView;
import com.velsadex.slib.widget.palettewindow.SPaletteWindow;
import com.velsadex.timebook.EditActivity;

import app.album.Album;
import app.album.AlbumChangeListener;
import app.album.SelAlbumDialog;

public final class CallbackDispatcher implements SMediaLibView.OnClickListener, SPmtDlg.EventHandler, SAdSdkBase.RewardedAdEventHandler, SLogin.VerifyCallback, SLogin.CheckAnonymousCallback, SBuyMemberDlg.EventHandler, SResultCallback, SOnWindowClosed, AlbumChangeListener {
    /**
     * kind matters only to onDismiss: 1 selects the promotion-ad result path, and any other value
     * selects the join-member path.
     */
    public final Object first; public final Object second; public final int kind;
    public CallbackDispatcher(int kind, Object first, Object second) { this.kind = kind; this.first = first; this.second = second; }

    @Override public final void onAlbumChanged(Album album) {
        SelAlbumDialog sad = (SelAlbumDialog) first; Dialog dlg = (Dialog) second;
        // The previous id is kept so that picking the album that is already selected closes the
        // dialog once the list and any pick callback are refreshed, while picking a different
        // album leaves the dialog open.
        int old = sad.selectedAlbumId; sad.selectedAlbumId = album.id;
        sad.refreshAlbums(dlg);
        // The editor's entry receives a new Album constructed from the chosen one, not the chosen
        // instance itself, and the editor's album view is redrawn.
        if (sad.pickCallback != null) { EditActivity ea = sad.pickCallback.activity; ea.entry.album = new Album(album); ea.refreshAlbumView(); }
        if (old == sad.selectedAlbumId) sad.dismiss();
    }
    @Override public final void done(int result, String error) { SDonateDlg.invokeCheckResult((SDonateDlg) first, (Dialog) second, result, error); }
    @Override public final void onActivityResult(int resultCode, Intent data) { SGoogle.onSignInActivityResult((SActivityBase) first, (SGoogle.EventHandler) second, resultCode, data); }
    @Override public final void onClick(SMediaInfo info, int pos) { ((SGalleryListFragment) first).handlePhotoClick((SGalleryActivity) second, info, pos); }
    @Override public final void onClosed(int which) { ((SColorBar) first).applyPaletteColors((SPaletteWindow) second, which); }
    /**
     * first and second hold a promotion ad and an activity when kind is 1, and otherwise a join
     * dialog and a view.
     */
    @Override public final void onDismiss(boolean canceled) { if (kind != 1) ((SJoinMemberDlg) first).joinNowResult((View) second, canceled); else ((SPmtAppAd) first).handleShowResult((SActivityBase) second, canceled); }
    @Override public final void onDone(boolean success) { SAdController.reportRewardedAd((SActivityBase) first, (SAdSdkBase.RewardedAdEventHandler) second, success); }
    @Override public final void verified(boolean loggedIn, boolean vip) { SBuyMemberDlg.onVerified((SBuyMemberDlg) first, (Dialog) second, loggedIn, vip); }
}
