package app.album;

import android.view.View;

import com.velsadex.slib.ad.R;
import com.velsadex.slib.android.SShare;
import com.velsadex.slib.dialog.SOptionMenu;
import com.velsadex.slib.widget.SOnWindowClosed;
import com.velsadex.slib.widget.SPhotoViewer;
import com.velsadex.slib.widget.SPromptWindow;

/**
 * Handles the photo menu by index: 0 set as cover, 1 share, 2 cancel (nothing). The menu opens no
 * removal prompt; onClosed (SOnWindowClosed) deletes the diary only if a prompt answers 1 to it.
 */
public final class FullViewMenuListener implements SOptionMenu.OnEventListener, SOnWindowClosed {

    public final com.velsadex.timebook.FullViewActivity activity;

    public FullViewMenuListener(com.velsadex.timebook.FullViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(int idx, int tag) {
        switch (idx) {
            case 0: {
                // use the currently shown photo as the cover, falling back to the first one
                SPhotoViewer viewer = activity.findViewById(com.velsadex.timebook.R.id.spv_fvw_pager);
                // A position outside diary.images falls back to 0. That index still needs images
                // to hold at least one entry.
                int pos = viewer.getCurPos();
                if ((pos < 0) || (pos >= activity.diary.images.size())) {
                    pos = 0;
                }
                activity.diary.coverImage = (String) activity.diary.images.get(pos);
                // The new cover is written to the database before the page closes.
                activity.dbHelper.updateDiary(activity.diary);
                activity.finish();
                break;
            }

            case 1: {
                View v = activity.findViewById(com.velsadex.timebook.R.id.lay_fvw_body);
                String title = activity.getString(R.string.share_image_title);
                // The two buttons are hidden only while the body is captured, so they stay out of
                // the shared image. They are shown again once the share call returns.
                activity.moreButton.setVisibility(View.INVISIBLE);
                activity.fullButton.setVisibility(View.INVISIBLE);
                SShare.shareViewAsImage(activity, title, v);
                activity.moreButton.setVisibility(View.VISIBLE);
                activity.fullButton.setVisibility(View.VISIBLE);
                break;
            }

            // Index 2 is the menu's cancel, which acts on nothing.
        }
    }

    @Override
    public final void onClosed(int result) {
        // 1 is the OK button of the prompt
        if (result == 1) {
            // The whole diary record is passed to deleteDiary, then the page closes.
            activity.dbHelper.deleteDiary(activity.diary);
            activity.finish();
        }
    }
}
