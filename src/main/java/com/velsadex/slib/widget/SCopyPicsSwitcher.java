/*
 * Ties a two-sided image switch to the persisted "copy pictures" setting, where side B means on
 * and side A means off. Flipping the switch opens a prompt in the host activity. Confirming writes
 * the setting through SConfigsBase and notifies the EventHandler, while every disable or enable
 * answer ends in update(), which sets the side again from the stored value. A confirmed enable
 * also asks whether to start copying now. setup must supply the host before any prompt can appear.
 */
package com.velsadex.slib.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.info.SConfigsBase;

public final class SCopyPicsSwitcher extends SImageSwitcher {
    private final static String TAG = "SCopyPicsSwitcher";
    private final static boolean DEBUG = false;

    private static void log(String msg) {}

    /**
     * Callbacks to the owner: onSwitchChanged after a confirmed change of the setting,
     * onDoCopyPicsRequired after the user agrees to start copying.
     */
    public interface EventHandler {
        void onDoCopyPicsRequired();

        void onSwitchChanged(boolean on);
    }

    private SActivityBase mHost;
    private SCopyPicsSwitcher.EventHandler mEventHandler;
    /**
     * Created on first use and then shared by all three prompts; each ask method rebinds the close
     * callback before opening it.
     */
    private SPromptWindow mPromptWindow;

    public SCopyPicsSwitcher(Context context) {
        this(context, null);
    }

    public SCopyPicsSwitcher(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SCopyPicsSwitcher(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    private void askDisableCopyPics() {
        if (mPromptWindow == null) {
            mPromptWindow = new SPromptWindow(mHost);
        }

        mPromptWindow.setupButtons(mHost.getString(R.string.slib_ok), SPromptWindow.BUTTON_HIGHLIGHT,
                mHost.getString(R.string.slib_cancel), SPromptWindow.BUTTON_DIMMED);
        mPromptWindow.setOnWindowClosed(this::handleDisableCopyResult);
        mPromptWindow.open(SPromptWindow.TYPE_SIMPLE,
                mHost.getString(R.string.slib_copy_pic_close),
                mHost.getString(R.string.slib_copy_pic_close_hint));
    }

    private void askEnableCopyPics() {
        if (mPromptWindow == null) {
            mPromptWindow = new SPromptWindow(mHost);
        }

        mPromptWindow.setupButtons(mHost.getString(R.string.slib_ok), SPromptWindow.BUTTON_HIGHLIGHT,
                mHost.getString(R.string.slib_cancel), SPromptWindow.BUTTON_DIMMED);
        mPromptWindow.setOnWindowClosed(this::handleEnableCopyResult);
        mPromptWindow.open(SPromptWindow.TYPE_SIMPLE,
                mHost.getString(R.string.slib_copy_pic),
                mHost.getString(R.string.slib_copy_pic_hint));
    }

    private void askStartCopyPics() {
        if (mPromptWindow == null) {
            mPromptWindow = new SPromptWindow(mHost);
        }

        mPromptWindow.setupButtons(mHost.getString(R.string.slib_ok), SPromptWindow.BUTTON_HIGHLIGHT,
                mHost.getString(R.string.slib_cancel), SPromptWindow.BUTTON_DIMMED);
        mPromptWindow.setOnWindowClosed(this::handleStartCopyResult);
        mPromptWindow.open(SPromptWindow.TYPE_SIMPLE,
                mHost.getString(R.string.slib_ask_start_copy_pic), null);
    }

    private void init() {
        setOnSideChangedListener(this::handleSideChanged);
    }

    /**
     * ANSWER_BUTTON1 is the OK button set in askDisableCopyPics. Any other answer leaves the
     * setting unchanged, and update() then moves the switch back to side B.
     */
    void handleDisableCopyResult(int result) {
        if (result == SPromptWindow.ANSWER_BUTTON1) {
            SConfigsBase.setCopyPics(false);

            if (mEventHandler != null) {
                mEventHandler.onSwitchChanged(false);
            }
        }

        update();
    }

    /**
     * On OK the setting is stored, the owner is told, and a follow-up prompt is opened. On cancel,
     * update() returns the switch to side A.
     */
    void handleEnableCopyResult(int result) {
        if (result == SPromptWindow.ANSWER_BUTTON1) {
            SConfigsBase.setCopyPics(true);

            if (mEventHandler != null) {
                mEventHandler.onSwitchChanged(true);
            }

            askStartCopyPics();
        }

        update();
    }

    /**
     * Only OK is acted on. There is no update() here, because the setting was already stored when
     * this prompt opened.
     */
    void handleStartCopyResult(int result) {
        if (result == SPromptWindow.ANSWER_BUTTON1) {
            if (mEventHandler != null) {
                mEventHandler.onDoCopyPicsRequired();
            }
        }
    }

    /**
     * Moving to side B (isSideA false) is a request to turn copying on, and moving to side A is a
     * request to turn it off.
     */
    void handleSideChanged(boolean isSideA) {
        toggleCopyPics(!isSideA);
    }

    /**
     * Without a host from setup, no prompt opens and the side is left as the user set it.
     */
    private void toggleCopyPics(boolean on) {
        if (mHost != null) {
            if (on) {
                askEnableCopyPics();
            } else {
                askDisableCopyPics();
            }
        }
    }

    /**
     * Returns true while the prompt is showing, which consumes the back press; otherwise the
     * caller handles it.
     */
    public boolean onBackPressed() {
        if (mPromptWindow != null && mPromptWindow.isShowing()) {
            return true;
        }

        return false;
    }

    public void setup(SActivityBase host, SCopyPicsSwitcher.EventHandler eventHandler) {
        mHost = host;
        mEventHandler = eventHandler;
    }

    /**
     * Syncs the visible side with the stored setting. The prompt handlers call it to undo a
     * cancelled flip.
     */
    public void update() {
        if (SConfigsBase.needCopyPics()) {
            setToSideB();
        } else {
            setToSideA();
        }
    }
}
