/*
 * Settings page that binds switches and rows to Configs values and actions, then pushes changed
 * settings through Params.upload after a short delay. Notification, sync and copy-pics changes all
 * go through uploadParams. uploadParams restarts a one-second timer, so several quick changes
 * produce one upload. The copy-pics action shows a waiting window until LocalImagesTask.checkAll
 * reports it is done. update re-reads login state and switch states each time the page is shown.
 */
package com.velsadex.timebook;

import android.content.Intent;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velsadex.slib.activity.SAuthorsWorksActivity;
import com.velsadex.slib.activity.STermsOfUseActivity;
import com.velsadex.slib.activity.tab.SPageFragmentBase;
import com.velsadex.slib.core.SHandler;
import com.velsadex.slib.dialog.SNumberPickerDlg;
import com.velsadex.slib.info.SAppInfo;
import com.velsadex.slib.login.SLogin;
import com.velsadex.slib.platform.SFaq;
import com.velsadex.slib.utils.SNet;
import com.velsadex.slib.widget.SCopyPicsSwitcher;
import com.velsadex.slib.widget.SImageSwitcher;
import com.velsadex.slib.widget.SPwdProtSwitcher;
import com.velsadex.slib.widget.SRedDotTextView;
import com.velsadex.slib.widget.SWaitingWindow;

import java.util.ArrayList;
import java.util.List;

public class PageMe extends SPageFragmentBase {
    private static final String TAG = "PageMe";
    private static final boolean DEBUG = false;

    /**
     * Indexed by the sync setting, so the picker range is 0 to length minus one (0 to 2) and each
     * stored value maps to one label.
     */
    private static final int SYNC_STRING_RES[] = {R.string.slib_off, R.string.slib_wifi_only, R.string.slib_wifi_data,};

    private SHandler mHandler;
    /**
     * Clears mHandler before uploading so the next uploadParams finds no pending post; the host is
     * looked up when it runs, one second after the last change.
     */
    private final Runnable mRunnableUploadParams = () -> {
        mHandler = null;
        Params.upload((MainActivity) getHost());
    };

    private SWaitingWindow mWaitingWindow;

    public PageMe() {
        super(R.layout.page_me);
    }

    @Override
    protected void init() {
        if (DEBUG) {
            log("init");
        }

        MainActivity activity = (MainActivity) getHost();
        if (activity == null) {
            return;
        }

        // Account parameters delivered by the login flow are handed to Params.accParamsUpdated
        // with this page's host.
        SLogin.init(this, params -> Params.accParamsUpdated(activity, params));

        activity.rdmRegister(65536, R.id.rdtv_me_faq);
        activity.rdmRegister(131072, R.id.rdtv_me_authors_works);
        ((SRedDotTextView)findViewById(R.id.rdtv_me_faq)).setText(getString(R.string.slib_faq), 15, R.color.colorMajorText);
        ((SRedDotTextView)findViewById(R.id.rdtv_me_authors_works)).setText(getString(R.string.slib_authors_works), 15, R.color.colorMajorText);

        ViewGroup layTop = (ViewGroup) findViewById(R.id.lay_me_frame);
        // Created here and reused by the copy-pics callback, so that callback depends on init
        // having run.
        mWaitingWindow = new SWaitingWindow(layTop, 1);

        SImageSwitcher sis = (SImageSwitcher) findViewById(R.id.sis_me_notification);
        // Side B stands for notifications on; the listener below receives whether side A now shows
        // and stores the opposite.
        if (Configs.isNotificationOn()) {
            sis.setToSideB();
        } else {
            sis.setToSideA();
        }
        sis.setOnSideChangedListener(sideA -> {
            Configs.setNotificationOn(!sideA);
            uploadParams();
        });

        findViewById(R.id.lay_me_sync).setOnClickListener(arg0 -> openSyncDialog());

        SPwdProtSwitcher pps = (SPwdProtSwitcher) findViewById(R.id.pps_me_password);
        pps.setHost(activity, null);

        SCopyPicsSwitcher cps = (SCopyPicsSwitcher) findViewById(R.id.cps_me_copy_pics);
        cps.setup(activity, new SCopyPicsSwitcher.EventHandler() {
            @Override
            public void onSwitchChanged(boolean isOn) {
                uploadParams();
            }

            @Override
            public void onDoCopyPicsRequired() {
                mWaitingWindow.open(activity, getString(R.string.slib_plase_wait));
                // checkAll calls onResult at once when it finds no paths, so the window may close
                // immediately; otherwise it closes when the task's onResult fires onDone.
                LocalImagesTask.getInstance(activity).checkAll(activity, () -> {
                    mWaitingWindow.close();
                });
            }
        });

        findViewById(R.id.lay_me_share).setOnClickListener(arg0 -> share());
        findViewById(R.id.lay_me_score).setOnClickListener(arg0 -> score());
        findViewById(R.id.lay_me_authors_works).setOnClickListener(arg0 -> openAuthorsWorksActivity());
        findViewById(R.id.lay_me_faq).setOnClickListener(arg0 -> SFaq.startActivity((MainActivity) getHost()));
        findViewById(R.id.lay_me_terms_of_use).setOnClickListener(arg0 -> openTermsOfUseActivity());

        TextView tvVer = (TextView) findViewById(R.id.tv_me_ver);
        tvVer.setText(SAppInfo.getVer(activity));
    }

    @Override
    public void update() {
        if (DEBUG) {
            log("update");
        }
        // Re-applies state held in Configs and the login module, so the switches match it whenever
        // the page is shown again.
        SLogin.onResume((MainActivity) getHost());

        updateNotify();

        SPwdProtSwitcher pps = (SPwdProtSwitcher) findViewById(R.id.pps_me_password);
        pps.update();

        SCopyPicsSwitcher cps = (SCopyPicsSwitcher) findViewById(R.id.cps_me_copy_pics);
        cps.update();
    }

    private void uploadParams() {
        // Cancelling the pending runnable before posting a new one means three toggles within a
        // second lead to a single upload one second after the third.
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnableUploadParams);
            mHandler = null;
        }
        mHandler = new SHandler();
        mHandler.postDelayed(mRunnableUploadParams, 1000);
    }

    @Override
    public boolean onBackPressed() {
        SPwdProtSwitcher pps = (SPwdProtSwitcher) findViewById(R.id.pps_me_password);
        // Each switcher may consume back first, the password one before copy-pics; returning true
        // skips the default handling.
        if (pps != null && pps.onBackPressed()) {
            return true;
        }

        SCopyPicsSwitcher cps = (SCopyPicsSwitcher) findViewById(R.id.cps_me_copy_pics);
        if (cps != null && cps.onBackPressed()) {
            return true;
        }

        return super.onBackPressed();
    }

    private void updateNotify() {
        SImageSwitcher sis = (SImageSwitcher) findViewById(R.id.sis_me_notification);
        if (Configs.isNotificationOn()) {
            sis.setToSideB();
        } else {
            sis.setToSideA();
        }
    }

    private void openSyncDialog() {
        List<SNumberPickerDlg.Info> infos = new ArrayList<>();

        SNumberPickerDlg.Info info = new SNumberPickerDlg.Info();
        info.title = getString(R.string.slib_synchronization);
        info.minValue = 0;
        info.maxValue = SYNC_STRING_RES.length - 1;
        info.value = Configs.getSynchronization();
        info.listener = new SNumberPickerDlg.OnEventListener() {
            @Override
            public void onValueChanged(SNumberPickerDlg dlg, int oldValue, int newValue) {
                // The new value is saved at once, while the upload follows through the delayed
                // timer.
                Configs.setSynchronization(newValue);
                uploadParams();
            }

            @Override
            public String getDisplayValue(int value) {
                // Values come from the picker, whose minValue and maxValue keep them inside the
                // array bounds.
                return getString(SYNC_STRING_RES[value]);
            }

            @Override
            public String getMessage(int value) {
                return null;
            }
        };
        infos.add(info);

        MainActivity activity = (MainActivity) getHost();
        if (activity != null) {
            SNumberPickerDlg.showDialog(activity, infos);
        }
    }

    private void share() {
        MainActivity activity = (MainActivity) getHost();
        if (activity != null) {
            DataController.share(activity);
        }
    }

    private void score() {
        MainActivity activity = (MainActivity) getHost();
        if (activity != null) {
            SNet.visitMarketDetail(activity);
            // The scored flag is set as soon as the market page is requested, whatever the user
            // does there.
            Configs.setAlreadyScored(true);
        }
    }

    private void openAuthorsWorksActivity() {
        MainActivity activity = (MainActivity) getHost();
        if (activity != null) {
            SAuthorsWorksActivity.startActivity(activity);
        }
    }

    private void openTermsOfUseActivity(){
        MainActivity activity = (MainActivity) getHost();
        if (activity != null) {
            Intent intent = new Intent(activity, STermsOfUseActivity.class);
            startActivity(intent);
        }
    }

    private static void log(final String txt){
        if(DEBUG){
            Log.d(TAG, txt);
        }
    }
}
