/*
 * A list row of view type 1 for one image path. It records whether the row is selected and keeps
 * the mark view that shows the selection. setupView binds the click listener, rebinds the mark,
 * shows the stored selection and loads the image with a fallback drawable.
 */
package app.album;

import android.view.View;
import android.widget.ImageView;

import com.velsadex.slib.platform.SRecord;
import com.velsadex.slib.widget.listview.SListViewItem;
import com.velsadex.timebook.R;

public final class PhotoListItem extends SListViewItem {

    public String imagePath;
    public ItemCallback callback;
    public int itemId;
    public int diaryId;
    public View selectMark;
    public boolean selected = false;

    {
        // The instance initializer runs before the constructor body, so every PhotoListItem has
        // ViewType 1.
        ViewType = 1;
    }

    public PhotoListItem() {
    }

    public final void setSelected(boolean selected) {
        // The flag is stored even when selectMark is null, and setupView shows it later once a
        // view has been bound.
        this.selected = selected;
        if (selected) {
            if (selectMark == null) {
                return;
            }
            selectMark.setVisibility(View.VISIBLE);
        } else {
            if (selectMark == null) {
                return;
            }
            selectMark.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public final void setupView(View view) {
        if (view == null) {
            return;
        }

        // Rows without a path get no click listener, no selection mark and no image.
        if ((imagePath == null) || imagePath.isEmpty()) {
            return;
        }

        view.setOnClickListener(
                new com.velsadex.slib.login.MultiViewClickListener(8, this));

        // selectMark is looked up again on every call, so it always refers to the view most
        // recently passed in.
        selectMark = view.findViewById(R.id.item_v_sel);
        setSelected(selected);

        ImageView iv = view.findViewById(com.velsadex.slib.ad.R.id.item_iv_img);
        SRecord.showImage(iv, this.imagePath, 2, R.drawable.xml_pic_lost_bg);
    }
}
