/*
 * Acts on the options menu opened by ViewActivityClickListener. Index 0 opens EditActivity with
 * the diary id, index 1 shares the page body as an image, and index 2 asks for confirmation before
 * removal. The same class also serves as the prompt's close listener: a fresh instance receives
 * onClosed, deletes the diary through dbHelper and finishes the page only when OK is chosen.
 */
package app.album;

import android.content.Intent;
import android.view.View;

import com.velsadex.slib.ad.R;
import com.velsadex.slib.android.SShare;
import com.velsadex.slib.dialog.SOptionMenu;
import com.velsadex.slib.widget.SOnWindowClosed;
import com.velsadex.slib.widget.SPromptWindow;

public final class ViewActivityMenuListener implements SOptionMenu.OnEventListener, SOnWindowClosed {
    public final com.velsadex.timebook.ViewActivity activity;

    public ViewActivityMenuListener(com.velsadex.timebook.ViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(int idx, int tag) {
        switch (idx) {
            case 0: {
                activity.returning = true;
                int id = activity.diary.id;
                Intent intent = new Intent(activity, com.velsadex.timebook.EditActivity.class);
                // The editor receives the diary to open by its id under the key EXTRA_ID.
                intent.putExtra("EXTRA_ID", id);
                activity.startActivityForResult(intent, null);
                // The editor slides in from the right while this page stays in place.
                activity.overridePendingTransition(
                        R.anim.anim_activity_in_from_right,
                        R.anim.anim_activity_stay_put);
                break;
            }

            case 1: {
                View v = activity.findViewById(com.velsadex.timebook.R.id.lay_view_body);
                String title = activity.getString(R.string.share_image_title);
                SShare.shareViewAsImage(activity, title, v);
                break;
            }

            case 2: {
                SPromptWindow w = new SPromptWindow(activity);
                // OK is given the value 1 and cancel the value 0. These values come back as the
                // result passed to onClosed.
                w.setupButtons(
                        activity.getString(com.velsadex.slib.ad.R.string.slib_ok),
                        1,
                        activity.getString(com.velsadex.slib.ad.R.string.slib_cancel),
                        0);
                // A new listener is used instead of this one. It wraps the same activity, so its
                // onClosed acts on the same diary.
                w.setOnWindowClosed(new ViewActivityMenuListener(activity));
                String s = activity.getString(com.velsadex.timebook.R.string.remove_diary_question);
                w.open(0, s,null);
                break;
            }
        }
    }

    @Override
    public final void onClosed(int result) {
        // 1 is the OK button of the prompt
        if (result == 1) {
            activity.dbHelper.deleteDiary(activity.diary);
            activity.finish();
        }
    }
}
