/*
 * Acts as a shared click listener for many widgets and list items; the index picks the action and
 * the class that target must have. Indices 0 to 6 hand off to widget methods. From 7 on, the logic
 * sits inline: album selection, passing a photo item to its callback, opening the reminder editor,
 * hiding albums, opening the diary viewer and editing an existing reminder. Every case casts
 * target, so the index and target must be paired correctly when the listener is built.
 */
package com.velsadex.slib.login;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.velsadex.slib.ad.R;
import com.velsadex.slib.activity.tab.MultiCallbackForwarder;
import com.velsadex.slib.widget.SImageOption;
import com.velsadex.slib.widget.SImageSwitcher;
import com.velsadex.slib.widget.SMaskedOptionMenu;
import com.velsadex.slib.widget.SStoragePermissionBubble;
import com.velsadex.slib.widget.SSyncInfoBar;
import com.velsadex.slib.widget.STextOption;
import com.velsadex.timebook.EditRemindActivity;
import com.velsadex.timebook.MainActivity;
import com.velsadex.timebook.ViewActivity;

import callback.SelectionHolder;

import app.album.AlbumChangeListener;
import app.album.AlbumItem;
import app.album.AlbumSelectHandler;
import app.album.AlbumSelector;
import app.album.DiaryListItem;
import app.album.ItemCallback;
import app.album.PhotoListItem;
import app.album.RemindListItem;
import app.album.RemindPageFragment;
import app.album.TimePageFragment;

public final class MultiViewClickListener implements View.OnClickListener {
    public final int index;
    /**
     * Its runtime type must match the index. For example, index 7 needs an AlbumItem and any index
     * above 11 needs a RemindListItem; a mismatch throws ClassCastException on click.
     */
    public final Object target;

    public MultiViewClickListener(int index, Object target) {
        this.index = index;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        // Indices 0 to 11 are named, and every other value, negatives included, takes the
        // reminder-editing default.
        switch (this.index) {
            case 0:
                // The body click is the listener the bubble set on itself.
                ((SMemberInfoBubble) target).callOnClick();
                break;
            case 1:
                ((SImageOption) target).onOptionClick(view);
                break;
            case 2:
                ((SImageSwitcher) target).onSwitcherClick(view);
                break;
            case 3:
                ((SMaskedOptionMenu) target).handleCloseClick(view);
                break;
            case 4:
                SStoragePermissionBubble.dispatchShowClick((SStoragePermissionBubble) target, view);
                break;
            case 5:
                SSyncInfoBar.handleClick((SSyncInfoBar) target, view);
                break;
            case 6:
                STextOption.handleSideClick((STextOption) target, view);
                break;
            case 7: {
                AlbumItem item = (AlbumItem) target;
                // An item with no selector holder ignores the click entirely.
                SelectionHolder holder = item.selector;
                if (holder != null) {
                    // The previous selection is cleared first, so at most one item shows as
                    // selected. Clicking the already selected item deselects and then reselects
                    // it, and the listener still fires.
                    AlbumItem selected = ((AlbumSelector) holder.owner).selectedItem;
                    if (selected != null) {
                        selected.setSelected(false);
                    }

                    AlbumSelector selector = (AlbumSelector) holder.owner;
                    // Item and album id are stored together, so selectedId always matches
                    // selectedItem after a click.
                    selector.selectedItem = item;
                    selector.selectedId = item.album.id;
                    item.setSelected(true);
                    AlbumChangeListener listener = selector.listener;
                    if (listener != null) {
                        // Notified only after the selection state is fully updated, with the newly
                        // selected item's album.
                        listener.onAlbumChanged(selector.selectedItem.album);
                    }
                }
                break;
            }
            case 8: {
                PhotoListItem item = (PhotoListItem) target;
                ItemCallback callback = item.callback;
                if (callback != null) {
                    // Passes the item itself, leaving the action to whoever set the callback. A
                    // null callback makes the click a no-op.
                    callback.accept(item);
                }
                break;
            }
            case 9: {
                // A fixed -1 is passed where the default case passes an existing reminder's id.
                EditRemindActivity.launch((MainActivity) target, -1);
                break;
            }
            case 10: {
                ((TimePageFragment) target).hideAlbums();
                break;
            }
            case 11: {
                DiaryListItem item = (DiaryListItem) target;
                AlbumSelectHandler holder = item.pageHandler;
                // Nothing happens unless the item has a page handler, a diary and an attached
                // host; getHost() returns null for a detached fragment.
                if (holder != null) {
                    Fragment page = holder.page;
                    if (item.diary != null) {
                        MainActivity host = (MainActivity) page.getHost();
                        if (host != null) {
                            // open the diary viewer
                            Intent intent = new Intent(host, ViewActivity.class);
                            // The diary id travels under the key EXTRA_ID, so the receiving
                            // activity must read that same key.
                            intent.putExtra("EXTRA_ID", item.diary.id);
                            // No result callback is registered for the viewer.
                            host.startActivityForResult(intent, null);
                            host.overridePendingTransition(R.anim.anim_activity_in_from_right,
                                    R.anim.anim_activity_stay_put);
                        }
                    }
                }
                break;
            }
            default: {
                RemindListItem item = (RemindListItem) target;
                MultiCallbackForwarder tab = item.callbacks;
                if (tab != null) {
                    // The owning page is reached through the forwarder's target, which must be a
                    // RemindPageFragment, and its host is cast to MainActivity for the launch.
                    Fragment remindPage = (RemindPageFragment) tab.target;
                    // An item without a reminder ignores the click.
                    if (item.remind != null) {
                        EditRemindActivity.launch((MainActivity) remindPage.getHost(), item.remind.id);
                    }
                }
                break;
            }
        }
    }
}
