/*
 * Binds one diary row in a list view: its cover image, the owning album's theme icon and title,
 * and the diary's title, content and creation date. Clicks go to a MultiViewClickListener with
 * code 11 that carries this item. A diary without an album shows theme 0 and the default album
 * title.
 */
package app.album;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsadex.slib.ad.R;
import com.velsadex.slib.login.MultiViewClickListener;
import com.velsadex.slib.platform.SRecord;
import com.velsadex.slib.utils.SScreen;
import com.velsadex.slib.widget.listview.SListViewItem;

public final class DiaryListItem extends SListViewItem {
    public DiaryRecord diary;
    public AlbumSelectHandler pageHandler;

    public DiaryListItem() {
        ViewType = 1;
    }

    public final void setupView(View view) {
        if (view == null || diary == null) {
            return;
        }

        final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // Only the first row gets a 1 dp top gap. Other rows set 0 explicitly rather than keeping
        // the previous value.
        params.topMargin = position == 0 ? SScreen.dp2Px(1.0F) : 0;
        view.setLayoutParams(params);

        view.setOnClickListener(new MultiViewClickListener(11, this));

        final ImageView iv = view.findViewById(R.id.item_iv_img);
        if (iv != null) {
            if (diary.coverImage != null && !diary.coverImage.isEmpty()) {
                SRecord.showImage(iv, diary.coverImage);
            } else {
                // Resource 0 clears the image, so no earlier cover stays visible.
                iv.setImageResource(0);
            }
        }

        final ImageView ivTheme = view.findViewById(com.velsadex.timebook.R.id.item_iv_theme);
        final TextView tvTheme = view.findViewById(com.velsadex.timebook.R.id.item_tv_theme);
        int theme;
        String title;
        if (diary.album != null) {
            theme = diary.album.theme;
            // Only themes 0 to 4 pick an icon; an out-of-range theme leaves the view's current
            // image unchanged.
            if (ivTheme != null && theme >= 0 && theme < 5) {
                ivTheme.setImageResource(Album.themeSelectedIconIds[theme]);
            }
            title = diary.album.title;
        } else {
            if (ivTheme != null) {
                ivTheme.setImageResource(Album.themeSelectedIconIds[0]);
            }
            title = Album.defaultTitle(view.getContext());
        }
        // The text views are used without a null check; only the image views are checked.
        tvTheme.setText(title);

        final TextView tvTitle = view.findViewById(com.velsadex.timebook.R.id.item_tv_title);
        tvTitle.setText(diary.title);

        final TextView tvContent = view.findViewById(com.velsadex.timebook.R.id.item_tv_content);
        tvContent.setText(diary.content);

        final TextView tvDate = view.findViewById(com.velsadex.timebook.R.id.item_tv_date);
        tvDate.setText(SRecord.getTimeString(diary.createdAt, "yyyy-MM-dd"));
    }
}
