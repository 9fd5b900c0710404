package com.velsadex.slib.dialog;

import android.app.Dialog;
import android.view.View;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Picks a date on a widget.SDatePicker. Dates come in as "yyyy-MM-dd"; the listener is called only
 * on confirm, with the month 0-based as in Calendar.
 */
public class SDatePicker extends SDialogBase {
    public interface OnDateSetListener {
        void onDateSet(int year, int month, int day);
    }

    private String mDate;
    private String mMinDate;
    private String mMaxDate;
    private OnDateSetListener mOnDateSetListener;

    private final static String TAG = "SDatePicker";
    private final static boolean DEBUG = false;
    private static void log(String m) {
    }

    @Override
    public int layoutResId() {
        return R.layout.slib_dialog_date_picker;
    }

    /**
     * A null, empty or unparseable date starts the picker at today. Min and max are set first, so
     * a start date outside them is moved to the nearest bound.
     */
    @Override
    public void setupViews(final Dialog dlg) {
        Calendar calendar = Calendar.getInstance();
        if (mDate != null && !mDate.isEmpty()) {
            try {
                Date d = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(mDate);
                if (d != null)
                    calendar.setTime(d);
            } catch (Exception e) {
                log("Exception: " + e.getMessage());
            }
        }

        com.velsadex.slib.widget.SDatePicker picker = dlg.findViewById(R.id.slib_dlg_dp_sdp_date);
        picker.setDescendantFocusability(com.velsadex.slib.widget.SDatePicker.FOCUS_BLOCK_DESCENDANTS);
        picker.setMinDate(mMinDate);
        picker.setMaxDate(mMaxDate);
        picker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

        View confirm = dlg.findViewById(R.id.slib_dlg_dp_stb_ok);
        confirm.setOnClickListener(v -> onConfirmClick(picker));
    }

    private void onConfirmClick(com.velsadex.slib.widget.SDatePicker picker) {
        if (mOnDateSetListener != null) {
            mOnDateSetListener.onDateSet(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
        }
        dismiss();
    }

    private void setDates(String date, String minDate, String maxDate) {
        mDate = date;
        mMinDate = minDate;
        mMaxDate = maxDate;
    }

    private void setOnDateSetListener(OnDateSetListener onDateSetListener) {
        mOnDateSetListener = onDateSetListener;
    }

    /**
     * min and max may be null for no bound.
     */
    public static void showDialog(final SActivityBase activity, final String date, final String min,
                                  final String max, final OnDateSetListener onDateSetListener) {
        SDialogBase.showDialog(activity,
                new OnShowDialogListener() {
                    @Override
                    public SDialogBase newInstance() {
                        return new SDatePicker();
                    }

                    @Override
                    public void onShowDialog(SDialogBase dialog) {
                        SDatePicker myDlg = (SDatePicker) dialog;
                        // These become the picker's start and bounds when setupViews runs.
                        myDlg.setDates(date, min, max);
                        myDlg.setOnDateSetListener(onDateSetListener);
                    }

                    @Override
                    public String tag() {
                        return TAG;
                    }
                });
    }
}
