/*
 * Lets the list fragment receive two callbacks: a click on a folder item selects that folder, and
 * the media library finishing its load rebuilds the folder list from the loaded library.
 */
package com.velsadex.slib.activity.gallery;

import com.velsadex.slib.media.SMediaLibrary;
import com.velsadex.slib.widget.medialib.SMediaLibView;

public final class ListEventHandler implements SGalleryFolderItem.EventHandler, SMediaLibView.OnLoadFinished {
    public final SGalleryListFragment fragment;
    public ListEventHandler(SGalleryListFragment fragment) { this.fragment = fragment; }

    @Override public final void onClick(SGalleryFolderItem folderItem) {
        fragment.selectFolderItem(folderItem);
    }

    @Override public final void onLoadFinished(SMediaLibrary med) {
        fragment.buildFolderList(med);
    }
}
