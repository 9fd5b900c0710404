/*
 * Sends a click to one of four static folder-panel handlers on the list fragment, chosen by a kind
 * fixed at construction.
 */
package com.velsadex.slib.activity.gallery;

import android.view.View;

public final class ListClickListener implements View.OnClickListener {
    public final int kind;
    public final SGalleryListFragment fragment;
    public ListClickListener(SGalleryListFragment fragment, int kind) { this.kind = kind; this.fragment = fragment; }

    @Override public final void onClick(View view) {
        switch (kind) {
            case 0: SGalleryListFragment.hideFolder(fragment, view); break;
            case 1: SGalleryListFragment.toggleFolder(fragment, view); break;
            case 2: SGalleryListFragment.hideFolderOnBlankTap(fragment, view); break;
            // Kind 3 and any higher value report a click on the folder list itself.
            default: SGalleryListFragment.onFolderListClicked(fragment, view);
        }
    }
}
