/*
 * Provides a DialogFragment base that builds a title-less Dialog from a layout and style chosen by
 * the subclass, sends back-key presses to onBackPressed, and calls setupViews once the content is
 * set and readyToShow after the first layout pass with a nonzero width. showDialog reuses a
 * fragment already registered under the listener's tag, or creates one, lets the listener
 * configure it, and then adds it unless the activity is finishing or the fragment is already
 * added. Activity results arrive through a launcher registered in onCreateDialog and go to the
 * callback stored by the latest startActivityForResult call. The launcher is unregistered on
 * dismiss. With AT_BOTTOM placement the window is stretched to the full window width and anchored
 * at the bottom.
 */
package com.velsadex.slib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.activity.SResultCallback;
import com.velsadex.slib.android.SBuild;

/**
 * Subclasses override the hook methods. By default the style is BottomDialog, placement is
 * AT_BOTTOM, and the back key is not consumed.
 */
public abstract class SDialogBase extends DialogFragment {
    /**
     * Values returned by windowAt. onCreateDialog changes the window layout only for AT_BOTTOM;
     * any other value leaves the style's own sizing.
     */
    public static final int AT_ANYWHERE = 0;
    public static final int AT_BOTTOM = 1;

    private static final String TAG = "SDialogBase";
    private static final boolean DEBUG = false;
    private static void log(String msg) {
    }

    /**
     * Supplies the fragment tag and a factory used only when no SDialogBase is found under that
     * tag. It also supplies a hook that runs on the reused or new instance before it is added.
     */
    public interface OnShowDialogListener {
        String tag();
        void onShowDialog(SDialogBase dialog);
        SDialogBase newInstance();
    }

    /**
     * Set when the content view is installed and cleared by the first layout pass with a positive
     * width. This makes readyToShow run once per created dialog, even though the layout listener
     * stays attached.
     */
    private boolean mLayoutPending = false;

    private ActivityResultLauncher<Intent> mLauncher;
    /**
     * Holds only the most recent callback, so a second launch made before the first result arrives
     * replaces it.
     */
    private SResultCallback mResultCallback;

    private void handleActivityResult(ActivityResult result) {
        onActivityResult(result.getResultCode(), result.getData());
    }

    /**
     * If the fragment found under the tag is not an SDialogBase, a new instance is made and added
     * under the same tag.
     */
    public static void showDialog(FragmentActivity baseActivity, SDialogBase.OnShowDialogListener listener) {

        String tag = listener.tag();

        FragmentManager mgr = baseActivity.getSupportFragmentManager();
        Fragment f = mgr.findFragmentByTag(tag);
        SDialogBase dialog = null;
        if (f instanceof SDialogBase) {
            dialog = (SDialogBase) f;
        }
        if (dialog == null) {
            dialog = listener.newInstance();
        }
        // Runs even when the dialog is already added, so the listener can update an instance that
        // is already showing.
        listener.onShowDialog(dialog);
        if (!baseActivity.isFinishing() && !dialog.isAdded()) {
            // Add the dialog fragment under its tag without a container view
            mgr.beginTransaction().add(dialog, tag).commit();
        }
    }

    /**
     * Puts this app's package name into the intent under EXTRA_START_ACTIVITY_FROM, stores the
     * callback and launches through mLauncher. The extra is an empty string when there is no
     * context. A null intent does nothing and keeps the previous callback.
     */
    public void startActivityForResult(Intent intent, SResultCallback callback) {
        String pkg = "";
        Context context = getContext();
        if (context != null) {
            pkg = context.getApplicationInfo().packageName;
        }
        if (intent != null) {
            intent.putExtra(SActivityBase.EXTRA_START_ACTIVITY_FROM, pkg);
            mResultCallback = callback;
            mLauncher.launch(intent);
            // Also marks the hosting activity's own intent with the same extra. The cast requires
            // the host to be an SActivityBase.
            SActivityBase activity = (SActivityBase)getActivity();
            if (activity != null) {
                activity.getIntent().putExtra(SActivityBase.EXTRA_START_ACTIVITY_FROM, pkg);
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The launcher is created each time the dialog is built and is later used by
        // startActivityForResult.
        mLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new BrowserResultCallback(this));

        FragmentActivity activity = getActivity();
        View view = null;

        if (activity != null) {
            view = activity.getLayoutInflater().inflate(layoutResId(), null);
        }

        Dialog dialog = new Dialog(getActivity(), styleResId());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        // Both down and up events for the back key reach this listener. Returning true from
        // onBackPressed swallows them, and any other key falls through as unhandled.
        dialog.setOnKeyListener((di, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return onBackPressed();
            }
            return false;
        });

        if (view != null) {
            dialog.setContentView(view);
            setupViews(dialog);

            // Arms the one-shot readyToShow call before the listener is attached, so the first
            // qualifying layout pass triggers it.
            mLayoutPending = true;
            view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    SDialogBase.this.handleLayoutChange(dialog, v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
                }
            });
        }

        if (activity != null && windowAt() == SDialogBase.AT_BOTTOM) {
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                // Only the width is set. The height and the other attributes keep the values
                // supplied by the style.
                params.width = getWindowSize(activity).x;
                params.gravity = Gravity.BOTTOM;
                window.setAttributes(params);
            }
        }

        return dialog;
    }

    private void handleLayoutChange(Dialog dialog, View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Layout passes that report zero width are ignored and leave the call pending.
        if (mLayoutPending && v.getWidth() > 0) {
            mLayoutPending = false;
            readyToShow(dialog);
        }
    }

    /**
     * Static entry points that let code outside the class reach the private layout and result
     * handlers.
     */
    public static void invokeLayoutChange(SDialogBase dialog, Dialog dlg, View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        dialog.handleLayoutChange(dlg, v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
    }

    public static void deliverActivityResult(SDialogBase dialog, ActivityResult result) {
        dialog.handleActivityResult(result);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public int layoutResId() {
        return 0;
    }
    public int styleResId() {
        return R.style.BottomDialog;
    }

    public boolean onBackPressed() {
        return false;
    }

    public int windowAt() {
        return SDialogBase.AT_BOTTOM;
    }

    public void onDismiss(SDialogBase dialog) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Declared final, so subclasses react to dismissal through onDismiss(SDialogBase). The
     * launcher is unregistered before the fragment's own dismissal runs.
     */
    @Override
    public final void onDismiss(@NonNull DialogInterface dialog) {
        if (mLauncher != null) {
            mLauncher.unregister();
        }

        super.onDismiss(dialog);
        onDismiss(this);
    };

    /**
     * Unlike startActivityForResult, this launches only when the package name is known. With no
     * context or a null intent nothing is started.
     */
    @Override
    public void startActivity(Intent intent) {
        String pkg = "";
        Context context = getContext();
        if (context != null) {
            pkg = context.getApplicationInfo().packageName;
        }
        if (intent != null && !pkg.isEmpty()) {
            intent.putExtra(SActivityBase.EXTRA_START_ACTIVITY_FROM, pkg);
            super.startActivity(intent);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void onActivityResult(int resultCode, Intent data) {
        if (mResultCallback != null) {
            mResultCallback.onActivityResult(resultCode, data);
        }
    }

    public void readyToShow(Dialog dialog) {
    }

    public void setupViews(Dialog dialog) {
    }

    /**
     * Uses the current window metrics bounds when SBuild.isR() is true; otherwise it uses the
     * default display size.
     */
    private Point getWindowSize(FragmentActivity activity) {
        Point size = new Point();
        WindowManager wm = activity.getWindowManager();
        if (SBuild.isR()) {
            Rect rect = wm.getCurrentWindowMetrics().getBounds();
            size.x = rect.width();
            size.y = rect.height();
        } else {
            Display display = wm.getDefaultDisplay();
            display.getSize(size);
        }
        return size;
    }
    public final void setWindowSize(Dialog dialog, int xMargin, int yMargin) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();

                Point size = getWindowSize(activity);

                // A margin becomes 0 when it is negative or when both sides together exceed the
                // size. For example, width 1080 with xMargin 40 gives 1000, while xMargin 600
                // (1200 > 1080) gives the full 1080.
                if (xMargin < 0 || size.x < xMargin * 2) xMargin = 0;
                if (yMargin < 0 || size.y < yMargin * 2) yMargin = 0;
                params.width = size.x - xMargin * 2;
                params.height = size.y - yMargin * 2;

                window.setAttributes(params);
            }
        }
    }

    /**
     * Applies the same margin rule as setWindowSize to the width only and leaves the height
     * untouched.
     */
    public final void setWindowWidth(Dialog dialog, int xMargin) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();

                Point size = getWindowSize(activity);

                if (xMargin < 0 || size.x < xMargin * 2) xMargin = 0;
                params.width = size.x - xMargin * 2;

                window.setAttributes(params);
            }
        }
    }
}
