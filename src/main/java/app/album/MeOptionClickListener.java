/*
 * One click handler for the settings rows of the Me page, where the action number given at
 * construction picks the response. Action 0 opens a synchronization picker, 1 shares, 2 opens the
 * market detail page and marks the app scored, 3 opens authors' works, 4 opens the FAQ, 5 opens
 * the terms of use, and any other number opens the donate dialog. Every action except 4 does
 * nothing once the page has lost its host.
 */
package app.album;

import android.content.Intent;
import android.view.View;

import com.velsadex.slib.activity.SAuthorsWorksActivity;
import com.velsadex.slib.activity.STermsOfUseActivity;
import com.velsadex.slib.ad.R;
import com.velsadex.slib.android.SShare;
import com.velsadex.slib.dialog.SDonateDlg;
import com.velsadex.slib.dialog.SNumberPickerDlg;
import com.velsadex.slib.info.SConfigsBase;
import com.velsadex.slib.platform.SFaq;
import com.velsadex.slib.utils.SNet;
import com.velsadex.timebook.MainActivity;

import java.util.ArrayList;

public final class MeOptionClickListener implements View.OnClickListener {
    public final int action;
    public final MePageFragment page;

    public MeOptionClickListener(MePageFragment page, int action) {
        this.action = action;
        this.page = page;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0: {
                ArrayList infos = new ArrayList();
                SNumberPickerDlg.Info info = new SNumberPickerDlg.Info();
                info.title = page.getString(R.string.slib_synchronization);
                info.minValue = 0;
                // The 0..2 range matches the three entries of SYNC_OPTIONS, which
                // SyncPickerListener indexes by the picked value; widening the range without
                // adding entries would index past that array.
                info.maxValue = 2;
                // Starts on the stored setting; SyncPickerListener saves each change as it
                // happens.
                info.value = SConfigsBase.getSynchronization();
                info.listener = new SyncPickerListener(page);
                infos.add(info);
                MainActivity activity = (MainActivity) page.getHost();
                if (activity != null) {
                    SNumberPickerDlg.showDialog(activity, infos);
                    return;
                }
                return;
            }
            case 1: {
                MainActivity activity = (MainActivity) page.getHost();
                if (activity != null) {
                    new SShare(activity).share(activity.getString(com.velsadex.timebook.R.string
                            .share_title), activity.getString(com.velsadex.timebook.R.string.share_content));
                    return;
                }
                return;
            }
            case 2: {
                MainActivity activity = (MainActivity) page.getHost();
                if (activity != null) {
                    SNet.visitMarketDetail(activity);
                    // The scored flag is set as soon as the market visit is requested, whether or
                    // not the user actually rates.
                    SConfigsBase.setAlreadyScored(true);
                    return;
                }
                return;
            }
            case 3: {
                MainActivity activity = (MainActivity) page.getHost();
                if (activity != null) {
                    SAuthorsWorksActivity.startActivity(activity);
                    return;
                }
                return;
            }
            case 4:
                // Passes the host as it is, with no null check, unlike the other cases.
                SFaq.startActivity((MainActivity) page.getHost());
                return;
            case 5: {
                MainActivity activity = (MainActivity) page.getHost();
                if (activity != null) {
                    // Started through the fragment, not through the activity.
                    page.startActivity(new Intent(activity, STermsOfUseActivity
                            .class));
                    return;
                }
                return;
            }
            // Covers action 6 from the thanks row and any other number not listed above.
            default: {
                MainActivity activity = (MainActivity) page.getHost();
                if (activity != null) {
                    SDonateDlg.showDialog(activity, new com.velsadex.slib.login.MiscCallbacks(5));
                    return;
                }
                return;
            }
        }
    }
}
