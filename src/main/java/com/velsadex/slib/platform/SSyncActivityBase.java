/*
 * Drives an Android sync screen: it shows the account and the stored sync mode, a status message
 * or progress block, and a selectable list of local records that a subclass supplies through
 * getList. The Sync button hands the selected ids to syncTask. update reads the mode from
 * SConfigsBase, turning out-of-range values into off, and then runs updateConfig followed by
 * updatePage. updatePage builds the list only when no message applies and the task reports no sync
 * in progress. mSelectedIds is shared by the item click handlers, select-all and updateButtons,
 * and onPause detaches the task's event handler.
 */
package com.velsadex.slib.platform;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.dialog.SNumberPickerDlg;
import com.velsadex.slib.info.SConfigsBase;
import com.velsadex.slib.info.SUserAcc;
import com.velsadex.slib.widget.listview.SListView;
import com.velsadex.slib.widget.listview.SListViewItem;

import java.util.ArrayList;
import java.util.List;

public abstract class SSyncActivityBase extends SActivityBase {
    public static final boolean DEBUG = false;
    private static final String TAG = "SSyncActivityBase";

    public static final int SYNC_CONF_OFF = 0;
    public static final int SYNC_CONF_WIFI_ONLY = 1;
    public static final int SYNC_CONF_WIFI_AND_DATA = 2;

    /**
     * Indexed directly by the SYNC_CONF_* values, so those constants must stay 0 to length-1 in
     * this order; every caller clamps the stored value into this range before indexing.
     */
    public static final int[] SYNC_CONFIG_STRING_RES = new int[] {
            R.string.slib_off,
            R.string.slib_wifi_only,
            R.string.slib_wifi_data
    };

    /**
     * Ids of the checked records; the set survives refreshes, but updateList drops ids whose
     * records are no longer listed.
     */
    private final List<Integer> mSelectedIds = new ArrayList<>();

    public SSyncTaskBase syncTask;

    /**
     * An out-of-range stored value such as -1 or 3 falls back to the off label.
     */
    public static String getSyncConfig(Context context) {
        int sync = SConfigsBase.getSynchronization();
        if (sync < 0 || sync >= SYNC_CONFIG_STRING_RES.length) {
            sync = SYNC_CONF_OFF;
        }
        return context.getString(SYNC_CONFIG_STRING_RES[sync]);
    }

    //return true if the list has items
    private boolean updateList() {
        SListView slvList = findViewById(R.id.slib_syna_slv_list);
        List<SListViewItem> list = getList();
        // With no records the selection is cleared and false is returned, which lets updatePage
        // show the done message.
        if (list == null || list.size() <= 0) {
            mSelectedIds.clear();
            return false;
        }

        List<Integer> newSelectedIds = new ArrayList<>();
        for (SListViewItem listItem : list) {
            SSyncItem item = (SSyncItem)listItem;
            // Each tap toggles the id in mSelectedIds and redraws only that row; list.size() is
            // the size captured at this refresh.
            item.setEventHandler(clickedItem -> {
                final int id = clickedItem.getId();
                boolean selected;
                if (!mSelectedIds.contains(id)) {
                    mSelectedIds.add(id);
                    selected = true;
                } else {
                    // Integer.valueOf forces remove(Object); remove(int) would treat the id as an
                    // index.
                    mSelectedIds.remove(Integer.valueOf(id));
                    selected = false;
                }
                clickedItem.setSelected(selected);
                slvList.notifyDataChanged(clickedItem.position);
                updateButtons(list.size());
            });
            final int id = item.getId();
            if (!mSelectedIds.contains(id)) {
                item.setSelected(false);
            } else {
                newSelectedIds.add(id);
                item.setSelected(true);
            }
        }
        // Replacing the set prunes stale ids: a selection of {3, 7} with a new list holding 3 and
        // 5 becomes {3}.
        mSelectedIds.clear();
        mSelectedIds.addAll(newSelectedIds);
        slvList.init(list, SSyncItem.getLayoutResMap());

        TextView tvCount = findViewById(R.id.slib_syna_tv_count);
        // Each "X" in the string is replaced by the record count.
        tvCount.setText(getString(R.string.slib_sync_local_record_info).replace("X", "" + list.size()));

        ImageView ivSelectAll = findViewById(R.id.slib_syna_iv_select_all);
        ivSelectAll.setOnClickListener(v -> handleSelectAllClick(list, slvList, v));

        updateButtons(list.size());
        return true;
    }

    //return true if not sync any item
    private boolean updateSyncInfo(@NonNull SSyncTaskBase.Info info) {
        View syncing = findViewById(R.id.slib_syna_lay_syncing);
        if (info.state == SSyncTaskBase.State.IDLE || info.total <= 0) {
            syncing.setVisibility(View.GONE);
            return true;
        }

        syncing.setVisibility(View.VISIBLE);
        TextView tvPercent = findViewById(R.id.slib_syna_tv_percent);
        // Integer percentage, truncated: a count of 7 with a total of 9 gives 77.
        String percent = "" + (100 * info.count / info.total);
        if (tvPercent != null)
            tvPercent.setText(percent);
        TextView tvSyncState = findViewById(R.id.slib_syna_tv_sync_state);
        // Any state other than PULLING gets the pushing text, with "X" replaced by the total.
        String state = getString((info.state == SSyncTaskBase.State.PULLING) ? R.string.slib_sync_pulling : R.string.slib_sync_pushing)
                .replace("X", "" + info.total);
        if (tvSyncState != null)
            tvSyncState.setText(state);
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        passwordProtectLayResId = R.id.slib_syna_lay_password_protect;

        super.onCreate(savedInstanceState);

        setContentView(R.layout.slib_activity_sync);
        findViewById(R.id.slib_syna_sib_back).setOnClickListener(this::onBackButtonClick);
        findViewById(R.id.slib_syncinfo_lay_body).setOnClickListener(this::onConfigButtonClick);
        findViewById(R.id.slib_syna_sib_opt).setOnClickListener(this::onSyncButtonClick);

        // The result stays cancel unless something else sets it.
        setResult(RESULT_CODE_CANCEL);
    }

    @Override
    public void onPause() {
        log("onPause has syncTask: " + (this.syncTask != null));
        if (this.syncTask != null) {
            // Without this, the task would keep calling update on a paused activity.
            this.syncTask.setEventHandler(null);
        }
        super.onPause();
        overridePendingTransition(R.anim.anim_activity_stay_put, R.anim.anim_activity_out_to_left);
    }

    @Override
    public void onResume() {
        super.onResume();
        log("onResume has syncTask: " + (this.syncTask != null));
        if (this.syncTask != null) {
            // A network change only re-evaluates the message with the new availability, while a
            // state change reruns the full update.
            this.syncTask.setEventHandler(new SSyncTaskBase.EventHandler() {
                @Override
                public void onNetChanged(boolean netAvail) {
                    int conf = SConfigsBase.getSynchronization();
                    if (conf < 0 || conf >= SYNC_CONFIG_STRING_RES.length)
                        conf = SYNC_CONF_OFF;

                    updatePage(conf, netAvail);
                }

                @Override
                public void onStateChanged(SSyncTaskBase.Info info) {
                    update();
                }
            });
        }
        // Without a task this still refreshes, treating the network as unavailable.
        update();
    }

    public abstract List<SListViewItem> getList();
    public abstract void uploadParams();

    private void update() {
        int conf = SConfigsBase.getSynchronization();
        if (conf < 0 || conf >= SYNC_CONFIG_STRING_RES.length)
            conf = SYNC_CONF_OFF;

        updateConfig(conf);
        updatePage(conf, this.syncTask != null && this.syncTask.isNetAvailable());
    }

    private void updatePage(int conf, boolean netAvail) {
        View syncMsg = findViewById(R.id.slib_syna_lay_sync_msg);
        TextView tvSyncMsg = findViewById(R.id.slib_syna_tv_sync_msg);
        String msg = "";
        // For either Wi-Fi mode, an available network leaves msg empty, so the page goes on to
        // sync progress and the list.
        switch (conf) {
            case SYNC_CONF_OFF:
                msg = getString(R.string.slib_sync_msg_off);
                break;
            case SYNC_CONF_WIFI_ONLY:
                if (!netAvail)
                    msg = getString(R.string.slib_sync_msg_pause_for_wifi);
                break;
            case SYNC_CONF_WIFI_AND_DATA:
                if (!netAvail)
                    msg = getString(R.string.slib_sync_msg_pause_for_net);
                break;
        }

        if (msg.isEmpty() && this.syncTask != null) {
            // Short-circuit order: the list is rebuilt only when no sync is running, and the done
            // message appears only when no sync is running and there are no records.
            if (updateSyncInfo(this.syncTask.getCurInfo()) && !updateList())
                msg = getString(R.string.slib_sync_msg_done);
        }

        if (msg.isEmpty()) {
            syncMsg.setVisibility(View.GONE);
        } else {
            syncMsg.setVisibility(View.VISIBLE);
            tvSyncMsg.setText(msg);
        }
    }

    private void updateConfig(int conf) {
        SUserAcc info = new SUserAcc();
        info.load();

        ImageView ivAvatar = findViewById(R.id.slib_syncinfo_iv_avatar);
        if (ivAvatar != null)
            info.showAvatarImage(ivAvatar);

        TextView tvName = findViewById(R.id.slib_syncinfo_tv_name);
        if (tvName != null) {
            String uName = info.getUname();
            // Falls back to the email when the user name is empty.
            tvName.setText(uName.isEmpty() ? info.email : uName);
        }

        TextView tvConfig = findViewById(R.id.slib_syncinfo_tv_config);
        if (tvConfig != null)
            tvConfig.setText(getString(SYNC_CONFIG_STRING_RES[conf]));
    }

    private void updateButtons(int listNum) {
        ImageView ivSelectAll = findViewById(R.id.slib_syna_iv_select_all);
        // The select-all icon shows as selected only when every item is selected, for example 5 of
        // 5; the action bar appears once at least one item is selected.
        ivSelectAll.setImageResource(listNum > mSelectedIds.size() ? R.drawable.img_sync_unselected : R.drawable.img_sync_selected);

        View layOpt = findViewById(R.id.slib_syna_lay_opt);
        layOpt.setVisibility(mSelectedIds.size() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * A null context or intent is ignored; otherwise the new screen slides in from the right.
     */
    public static void startActivityForResult(SActivityBase context, Intent intent) {
        if (context == null || intent == null)
            return;

        context.startActivityForResult(intent, null);
        context.overridePendingTransition(R.anim.anim_activity_in_from_right, R.anim.anim_activity_stay_put);
    }

    /* event handles */
    private void onBackButtonClick(View view) {
        setResult(RESULT_CODE_CANCEL);
        finish();
    }

    private void onConfigButtonClick(View view) {
        openConfigDialog();
    }

    private void onSyncButtonClick(View view) {
        // Without a task the button does nothing.
        if (this.syncTask != null)
            this.syncTask.appendAndStart(mSelectedIds);
    }

    /**
     * A cancelled dialog leaves the setting unchanged. On confirm, the value is stored, the
     * subclass pushes its parameters through uploadParams, and the page is refreshed.
     */
    void handleConfigDialogResult(SNumberPickerDlg dlg, int value, int result, boolean confirmed) {
        if (!confirmed)
            return;

        SConfigsBase.setSynchronization(value);
        uploadParams();
        update();
    }

    private void handleSelectAllClick(List<SListViewItem> list, SListView slvList, View view) {
        // Selects all if any item is unselected, otherwise deselects all: 4 items with 4 selected
        // clears the selection.
        boolean select = list.size() > mSelectedIds.size();
        mSelectedIds.clear();

        for (SListViewItem listItem : list) {
            SSyncItem item = (SSyncItem)listItem;
            item.setSelected(select);
            if (select)
                mSelectedIds.add(item.getId());
        }
        slvList.notifyDataChanged();

        updateButtons(list.size());
    }
    /* end of event handles */

    private static void log(String msg) {
        // Messages are dropped unless DEBUG is true.
        if (!DEBUG) return;
        Log.d(TAG, msg == null ? "null" : msg);
    }

    /* config dialog */
    private void openConfigDialog() {
        SNumberPickerDlg.Info info = new SNumberPickerDlg.Info();
        info.title = getString(R.string.slib_synchronization);
        info.minValue = 0;
        // The picker bounds come from the label array, so every picked value is a valid index for
        // getDisplayValue.
        info.maxValue = SYNC_CONFIG_STRING_RES.length - 1;
        info.value = SConfigsBase.getSynchronization();
        info.listener = new SNumberPickerDlg.OnEventListener() {
            @Override
            public String getDisplayValue(int value) {
                return getString(SYNC_CONFIG_STRING_RES[value]);
            }

            @Override
            public String getMessage(int value) {
                return null;
            }

            @Override
            public void onValueChanged(SNumberPickerDlg dialog, int oldValue, int newValue) {
            }
        };

        SNumberPickerDlg.showDialog(this, info,
                (dlg, value, result, confirmed) -> handleConfigDialogResult(dlg, value, result, confirmed));
    }
}
