/*
 * Lets the user pick one or two integers, each from a bounded range, and reports the chosen values
 * when the dialog closes. showDialog stores a list of Info objects on the new instance. setupViews
 * finds the views and calls updateInfoList, which fills the first picker group and, when the list
 * has more than one entry, the second. Each group's change listener keeps mValue1 or mValue2
 * current and refreshes the message. onDismiss passes both values and whether OK was pressed to
 * the dismiss listener.
 */
package com.velsadex.slib.dialog;

import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.widget.SNumberPicker;

import java.util.ArrayList;
import java.util.List;

public class SNumberPickerDlg extends SDialogBase {
    private static final String TAG = "SNumberPickerDlg";
    private static final boolean DEBUG = false;

    /**
     * Describes one picker: its title, its inclusive range and its start value. setPickerGroup
     * clamps minValue, maxValue and value in place, so the caller's object is changed.
     */
    public static class Info {
        public String title;
        public int minValue;
        public int maxValue;
        public int value;
        public OnEventListener listener;
    }

    /**
     * If getDisplayValue returns null or empty, the label falls back to the number itself. If
     * getMessage returns null or empty, the message view is hidden.
     */
    public interface OnEventListener {
        String getDisplayValue(int value);
        void onValueChanged(SNumberPickerDlg dlg, int oldVal, int newVal);
        String getMessage(int value);
    }

    public interface OnDismissListener {
        void onDismiss(SNumberPickerDlg dlg, int newValue1, int newValue2, boolean confirmed);
    }

    private List<Info> mInfoList;
    private final TextView[] mArrTvTitle = new TextView[2];
    private final SNumberPicker[] mArrNumberPicker = new SNumberPicker[2];
    private View mLayPickerGroup2;
    private OnDismissListener mOnDismissListener;
    private TextView mTvMsg;
    /**
     * Each starts at its group's clamped value and then follows the picker. mValue2 is not set
     * when only one Info is given.
     */
    private int mValue1;
    private int mValue2;
    /**
     * Set only by confirm and cleared in setupViews, so closing any other way reports false.
     */
    private boolean mConfirmed;

    /**
     * Closes without setting mConfirmed.
     */
    void dismissDialog(View view) {
        getDialog().dismiss();
    }

    void confirm(View view) {
        mConfirmed = true;
        dismiss();
    }

    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }

    private void setInfoList(List<Info> infoList) {
        mInfoList = infoList;
    }

    private void setOnDismissListener(OnDismissListener listener) {
        mOnDismissListener = listener;
    }

    /**
     * Wraps the single Info in a new list. No dismiss listener is set, so the result is seen only
     * through the Info.listener callbacks.
     */
    public static void showDialog(@NonNull SActivityBase parentAct, @NonNull final Info info) {
        showDialog(parentAct, new OnShowDialogListener() {
            @Override
            public SNumberPickerDlg newInstance() {
                return new SNumberPickerDlg();
            }

            @Override
            public void onShowDialog(SDialogBase dialog) {
                final List<Info> infoList = new ArrayList<>();
                infoList.add(info);
                final SNumberPickerDlg dlg = (SNumberPickerDlg) dialog;
                dlg.setInfoList(infoList);
            }

            @Override
            public String tag() {
                return TAG;
            }
        });
    }

    public static void showDialog(@NonNull SActivityBase parentAct, @NonNull final Info info,
                                  @NonNull final OnDismissListener onDismissListener) {
        showDialog(parentAct, new OnShowDialogListener() {
            @Override
            public SNumberPickerDlg newInstance() {
                return new SNumberPickerDlg();
            }

            @Override
            public void onShowDialog(SDialogBase dialog) {
                final List<Info> infoList = new ArrayList<>();
                infoList.add(info);
                final SNumberPickerDlg dlg = (SNumberPickerDlg) dialog;
                dlg.setInfoList(infoList);
                dlg.setOnDismissListener(onDismissListener);
            }

            @Override
            public String tag() {
                return TAG;
            }
        });
    }

    /**
     * The list is stored as given, and only its first two entries are shown.
     */
    public static void showDialog(@NonNull SActivityBase parentAct,
                                  @NonNull final List<Info> infoList) {
        showDialog(parentAct, new OnShowDialogListener() {
            @Override
            public SNumberPickerDlg newInstance() {
                return new SNumberPickerDlg();
            }

            @Override
            public void onShowDialog(SDialogBase dialog) {
                final SNumberPickerDlg dlg = (SNumberPickerDlg) dialog;
                dlg.setInfoList(infoList);
            }

            @Override
            public String tag() {
                return TAG;
            }
        });
    }

    /**
     * Does nothing without a listener, which leaves the message view as it was.
     */
    private void updateMsg(Info info, int value) {
        if (info.listener != null) {
            String msg = info.listener.getMessage(value);
            if (msg == null) {
                msg = "";
            }
            mTvMsg.setText(msg);
            mTvMsg.setVisibility(msg.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public int layoutResId() {
        return R.layout.slib_dialog_number_picker;
    }

    @Override
    public void onDismiss(SDialogBase dialog) {
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(this, mValue1, mValue2, mConfirmed);
        }
    }

    @Override
    public void setupViews(Dialog dialog) {
        // Reset before the views are wired, so onDismiss reports false unless OK is pressed.
        mConfirmed = false;
        mTvMsg = dialog.findViewById(R.id.slib_dlg_np_tv_msg);
        mArrTvTitle[0] = dialog.findViewById(R.id.slib_dlg_np_tv_title1);
        mArrTvTitle[1] = dialog.findViewById(R.id.slib_dlg_np_tv_title2);
        mArrNumberPicker[0] = dialog.findViewById(R.id.slib_dlg_np_snp_picker1);
        mArrNumberPicker[1] = dialog.findViewById(R.id.slib_dlg_np_snp_picker2);
        mLayPickerGroup2 = dialog.findViewById(R.id.slib_dlg_np_lay_picker2);
        updateInfoList(mInfoList);

        final View tvOk = dialog.findViewById(R.id.slib_dlg_np_stb_ok);
        tvOk.setOnClickListener(this::confirm);
    }

    /**
     * Needs setupViews to have run, since it writes into the views found there. A null or empty
     * list returns early and leaves the pickers as they were. Entries past the second are ignored.
     */
    public void updateInfoList(List<Info> infoList) {
        mInfoList = infoList;
        if (mInfoList == null || mInfoList.isEmpty()) {
            return;
        }

        setPickerGroup(0);
        if (mInfoList.size() > 1) {
            setPickerGroup(1);
            mLayPickerGroup2.setVisibility(View.VISIBLE);
        } else {
            mLayPickerGroup2.setVisibility(View.GONE);
        }
    }

    private void setPickerGroup(int group) {
        if (group < 0 || group > 1) {
            return;
        }

        final Info info = mInfoList.get(group);
        final TextView tvTitle = mArrTvTitle[group];
        tvTitle.setText(info.title);
        // Tapping the title closes the dialog without confirming.
        tvTitle.setOnClickListener(this::dismissDialog);
        // Example: minValue 5, maxValue 3 and value 9 become maxValue 5 and value 5, which gives
        // one entry. minValue 1, maxValue 10 and value 0 become value 1, which gives ten entries.
        if (info.maxValue < info.minValue) {
            info.maxValue = info.minValue;
        }
        if (info.value < info.minValue) {
            info.value = info.minValue;
        }
        if (info.value > info.maxValue) {
            info.value = info.maxValue;
        }
        // Holds one label per value in the inclusive range, so index 0 holds the label for
        // minValue.
        final String[] strings = new String[info.maxValue - info.minValue + 1];
        int index = 0;
        for (int i = info.minValue; i <= info.maxValue; i++) {
            String disp = info.listener != null ? info.listener.getDisplayValue(i) : "";
            if (disp == null || disp.isEmpty()) {
                disp = "" + i;
            }
            strings[index++] = disp;
        }
        final SNumberPicker numberPicker = mArrNumberPicker[group];
        numberPicker.setDescendantFocusability(SNumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // The displayed values are cleared before the bounds change and replaced afterwards, so
        // the old array is never paired with a range of another size.
        numberPicker.setDisplayedValues(null);
        numberPicker.setMinValue(info.minValue);
        numberPicker.setMaxValue(info.maxValue);
        numberPicker.setDisplayedValues(strings);
        numberPicker.setValue(info.value);
        // Seeds the reported value, so closing without scrolling returns the clamped start value.
        final int defVal = info.value;
        if (group == 0) {
            mValue1 = defVal;
        } else {
            mValue2 = defVal;
        }
        updateMsg(info, info.value);
        // The group index is captured, so each picker writes only its own value field.
        numberPicker.setOnValueChangeListener((picker, oldVal, newVal) -> {
            if (group == 0) {
                mValue1 = newVal;
            } else {
                mValue2 = newVal;
            }
            // The message and onValueChanged run only when there is a listener, but the value
            // field is updated either way.
            if (info.listener != null) {
                updateMsg(info, newVal);
                info.listener.onValueChanged(SNumberPickerDlg.this, oldVal, newVal);
            }
        });
    }
}
