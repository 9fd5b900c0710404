/*
 * A click listener for the diary view page whose action is chosen by the kind set at construction.
 * Kind 0 closes the page. Other kinds open a four-item options menu, with no full-screen or fade
 * checks, unlike FullViewClickListener. The items in list order are edit, share, delete and
 * cancel. Their indices 0 to 3 go to a new ViewActivityMenuListener, which handles 0 to 2 and has
 * no case for cancel.
 */
package app.album;

import android.view.View;

import com.velsadex.slib.R;
import com.velsadex.slib.dialog.SOptionMenu;

import java.util.ArrayList;

public final class ViewActivityClickListener implements View.OnClickListener {

    public final int kind;
    public final com.velsadex.timebook.ViewActivity activity;

    public ViewActivityClickListener(com.velsadex.timebook.ViewActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // kind 0 closes the page, any other kind opens the options menu
        switch (kind) {
            case 0: {
                activity.finish();
                break;
            }

            default: {
                ArrayList<SOptionMenu.Item> l = new ArrayList<>();
                SOptionMenu.Item item = new SOptionMenu.Item(R.string.slib_edit);
                item.fontSizeDp = 17;
                item.fontColor = -13421773;
                l.add(item);
                item = new SOptionMenu.Item(R.string.slib_share_to_friends);
                item.fontSizeDp = 17;
                item.fontColor = -13421773;
                l.add(item);
                // Only the delete item gets its own font color and lineSizeDp 7, which sets it
                // apart from the other items.
                item = new SOptionMenu.Item(R.string.slib_delete);
                item.fontSizeDp = 17;
                item.fontColor = -65505;
                item.lineSizeDp = 7;
                l.add(item);
                item = new SOptionMenu.Item(com.velsadex.slib.ad.R.string.slib_cancel);
                item.fontSizeDp = 17;
                item.fontColor = -13421773;
                item.lineSizeDp = 0;
                l.add(item);
                // The choice goes to a new ViewActivityMenuListener as an index matching the order
                // of the list built above.
                SOptionMenu.showDialog(
                        activity,
                        "",
                        l,
                        225,
                        new ViewActivityMenuListener(activity));
                break;
            }
        }
    }
}
