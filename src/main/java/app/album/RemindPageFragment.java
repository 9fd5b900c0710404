/*
 * Shows the saved reminders as a list page. init looks up the database and wires the add button,
 * and it must run before update can query anything. update reads every reminder row, turns each
 * one into a list item and switches between the list and an empty-state tip. The top button image
 * and its click both lead to EditRemindActivity.
 */
package app.album;

import android.util.SparseIntArray;
import android.view.View;

import com.velsadex.slib.activity.tab.MultiCallbackForwarder;
import com.velsadex.slib.activity.tab.SPageFragmentBase;
import com.velsadex.slib.activity.tab.STabsActivityBase;
import com.velsadex.slib.login.MultiViewClickListener;
import com.velsadex.slib.widget.listview.SListView;
import com.velsadex.timebook.EditRemindActivity;
import com.velsadex.timebook.MainActivity;
import com.velsadex.timebook.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RemindPageFragment extends SPageFragmentBase {
    public static final int DEFAULT_ID = 0;

    public DiaryDatabase dataHelper;
    public ArrayList items;

    public RemindPageFragment() {
        super(R.layout.page_remind);
    }

    @Override
    public final void init() {
        // A missing host leaves dataHelper null, so later updates show an empty page.
        MainActivity activity = (MainActivity) getHost();
        if (activity != null) {
            dataHelper = DiaryDatabase.getInstance(activity);
            findViewById(R.id.stb_remind_add).setOnClickListener(new MultiViewClickListener(9, activity));
        }
    }

    @Override
    public final void update() {
        // With no database, the page falls through to the empty tip instead of failing.
        if (dataHelper == null) {
            items = new ArrayList();
        } else {
            List<HashMap<String, String>> list;
            synchronized (dataHelper) {
                // Rows come back in ascending id order under the database lock, and the list keeps
                // that order.
                list = dataHelper.mDb.table("reminds").orderBy("id", "asc").get();
            }
            items = new ArrayList();
            for (int i = 0; i < list.size(); i++) {
                Remind remind = dataHelper.toReminder(list.get(i));
                // Rows that toReminder cannot convert are skipped, so items may be shorter than
                // list.
                if (remind != null) {
                    RemindListItem item = new RemindListItem();
                    item.remind = remind;
                    items.add(item);
                }
            }
            for (Object object : items) {
                RemindListItem item = (RemindListItem) object;
                item.callbacks = new MultiCallbackForwarder(15, RemindPageFragment.this);
            }
        }
        STabsActivityBase host = (MainActivity) getHost();
        if (host != null) {
            // The add image shows on the top button only when reminders exist. An empty list
            // passes 0 and relies on the empty tip instead.
            host.setTopButton(1, (items.size() > 0)?R.drawable.img_add_remind:0);
        }
        SListView listView = (SListView) findViewById(R.id.slv_remind_list);
        View tip = findViewById(R.id.lay_remind_empty);
        if (items.isEmpty()) {
            tip.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            tip.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            SparseIntArray layouts = new SparseIntArray();
            layouts.put(1, R.layout.item_remind);
            listView.init(items, layouts);
        }
    }

    @Override
    public final void onTopBtnClick() {
        MainActivity mainActivity = (MainActivity) getHost();
        if (mainActivity != null) {
            // Opens the reminder editor with -1 as its id argument.
            EditRemindActivity.launch(mainActivity, -1);
        }
    }
}
