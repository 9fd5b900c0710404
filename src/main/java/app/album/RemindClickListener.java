/*
 * One click handler for every control on the reminder editor, with the action code fixed at
 * construction choosing the branch. Back finishes the activity. Save inserts or updates the remind
 * and sets the result. Pulse starts the icon animation that PulseAnimListener finishes. The date,
 * time and repeat actions open pickers whose callbacks write back into activity.remind. Any other
 * code offers to delete an existing remind. All of this state lives in the activity: remind,
 * remindId, animator, pulsing and targetScale.
 */
package app.album;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.velsadex.slib.R;
import com.velsadex.slib.dialog.SDatePicker;
import com.velsadex.slib.dialog.SNumberPickerDlg;
import com.velsadex.slib.dialog.STimePickerDlg;
import com.velsadex.slib.platform.SDCBase;
import com.velsadex.slib.utils.SDateTime;
import com.velsadex.slib.widget.SPromptWindow;
import com.velsadex.timebook.EditRemindActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

public final class RemindClickListener implements View.OnClickListener {
    private static final int BACK_ACTION = 0;
    private static final int SAVE_ACTION = 1;
    private static final int PULSE_ACTION = 2;
    private static final int SET_DATE_ACTION = 3;
    private static final int SET_TIME_ACTION = 4;
    private static final int SET_REPEAT_ACTION = 5;
    public final int action;
    public final EditRemindActivity activity;

    public RemindClickListener(EditRemindActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    public void onClick(View view) {
        switch (action) {
            case BACK_ACTION:
                activity.finish();
                break;
            case SAVE_ACTION:
                // Result 2 is returned when nothing was written, and 5 when a remind was inserted
                // or updated.
                int resultCode = 2;
                // A negative remindId means the editor holds a new remind that has no row yet.
                if (activity.remindId < 0) {
                    // A new remind with no title or no valid date is not stored. A copy is kept in
                    // defaultRemind instead, and the activity still finishes with result 2.
                    if (activity.remind.title.isEmpty() || activity.remind.formatDate().isEmpty()) {
                        EditRemindActivity.defaultRemind = new Remind(activity.remind);
                    } else {
                        final SDCBase db = activity.dbHelper;
                        final Remind remind = activity.remind;
                        if (remind != null) {
                            // Every column is written as a string. Id is left out, and the value
                            // returned by insert is parsed into remind.id.
                            final HashMap<String, String> map = new HashMap<>();
                            map.put("title", remind.title);
                            map.put("depoch", "" + remind.depoch);
                            map.put("notify_clock", "" + remind.notifyClock);
                            map.put("icon", "" + remind.icon);
                            map.put("repeat_type", "" + remind.repeatType);
                            map.put("notified_at", "" + remind.notifiedAt);
                            map.put("created_at", "" + remind.createdAt);
                            map.put("updated_at", "" + remind.updatedAt);
                            String newId;
                            synchronized (db) {
                                newId = db.mDb.table("reminds").insert(map);
                            }
                            try {
                                // If the returned id is not a number, remind.id keeps its previous
                                // value and the save still reports 5.
                                remind.id = Integer.parseInt(newId);
                            } catch (final Exception e) {
                                e.getMessage();
                            }
                        }
                        resultCode = 5;
                        // Clearing defaultRemind after a successful save drops any draft kept by
                        // an earlier incomplete save.
                        EditRemindActivity.defaultRemind = null;
                    }
                } else {
                    // An existing remind is written through updateReminder instead of a direct
                    // table call.
                    activity.dbHelper.updateReminder(activity.remind);
                    resultCode = 5;
                    EditRemindActivity.defaultRemind = null;
                }
                activity.setResult(resultCode);
                activity.finish();
                break;
            case PULSE_ACTION: {
                // Shrink the icon; the listener switches it and zooms it back
                if (!activity.pulsing) {
                    activity.pulsing = true;
                    // Any animator still held is cancelled and dropped before a new one is built,
                    // so two sets never drive the icon at once.
                    if (activity.animator != null) {
                        activity.animator.cancel();
                        activity.animator = null;
                    }
                    if (activity.iconView != null) {
                        activity.animator = new AnimatorSet();
                        final ArrayList<Animator> list = new ArrayList<>();
                        // 0.2 is the shrink target. It is kept in `targetScale` so the end listener
                        // can set the scale to it exactly.
                        activity.targetScale = 0.2F;
                        ObjectAnimator objectAnimator = new ObjectAnimator();
                        objectAnimator.setTarget(activity.iconView);
                        objectAnimator.setPropertyName("scaleX");
                        objectAnimator.setFloatValues(activity.iconView.getScaleX(), activity.targetScale);
                        list.add(objectAnimator);
                        objectAnimator = new ObjectAnimator();
                        objectAnimator.setTarget(activity.iconView);
                        objectAnimator.setPropertyName("scaleY");
                        objectAnimator.setFloatValues(activity.iconView.getScaleY(), activity.targetScale);
                        list.add(objectAnimator);
                        activity.animator.setInterpolator(new AccelerateInterpolator(1.5f));
                        // Both scale animators run together for 150 ms on an accelerating curve;
                        // the mode 1 zoom uses the same timing.
                        activity.animator.setDuration(150);
                        activity.animator.removeAllListeners();
                        activity.animator.addListener(new PulseAnimListener(activity, 0));
                        activity.animator.playTogether(list);
                        activity.animator.start();
                    }
                }
                break;
            }
            case SET_DATE_ACTION: {
                final SimpleDateFormat format = (SimpleDateFormat) DateFormat.getInstance();
                format.applyPattern("yyyy-MM-dd");
                String defaultDate;
                try {
                    // The fallback date comes from SDateTime.getDepoch(0), formatted the same way
                    // as Remind.formatDate. Any exception leaves it empty.
                    defaultDate = format.format((long) SDateTime.getDayBeginEpoch(SDateTime.getDepoch(0)) * 1000);
                } catch (final Exception e) {
                    e.getMessage();
                    defaultDate = "";
                }
                final Remind remind = activity.remind;
                // An existing remind supplies its own date string, which is empty when its depoch
                // is 0 or less.
                SDatePicker.showDialog(activity, remind != null ? remind.formatDate() : defaultDate, defaultDate,
                        null, new RemindDialogListener(activity));
                break;
            }
            case SET_TIME_ACTION: {
                final Remind remind = activity.remind;
                int clock;
                // notifyClock holds minutes of the day. A negative value or a missing remind falls
                // back to the current clock.
                if (remind == null || (clock = remind.notifyClock) < 0) {
                    clock = SDateTime.getClock(SDateTime.getEpochTime());
                }
                // The minutes are split into hour and minute, e.g. 570 gives 9 and 30.
                STimePickerDlg.showDialog(activity, clock / 60, clock % 60, new RemindDialogListener(activity));
                break;
            }
            case SET_REPEAT_ACTION: {
                final ArrayList<SNumberPickerDlg.Info> list = new ArrayList<>();
                final SNumberPickerDlg.Info info = new SNumberPickerDlg.Info();
                info.title = activity.getString(R.string.slib_repeat);
                info.minValue = 0;
                // The range 0 to 3 matches the four Remind.repeatLabels, and RepeatPickerListener
                // supplies the label for each value.
                info.maxValue = 3;
                info.value = 0;
                final Remind remind = activity.remind;
                if (remind != null) {
                    info.value = remind.repeatType;
                }
                info.listener = new RepeatPickerListener(activity);
                list.add(info);
                SNumberPickerDlg.showDialog(activity, list);
                break;
            }
            // Any other action code lands here. The delete prompt appears only for a remind that
            // is already stored.
            default:
                if (activity.remindId >= 0) {
                    final SPromptWindow window = new SPromptWindow(activity);
                    // Button ids 1 for OK and 0 for cancel match RemindDialogListener.onClosed,
                    // which deletes only on 1.
                    window.setupButtons(activity.getString(com.velsadex.slib.ad.R.string.slib_ok), 1,
                            activity.getString(com.velsadex.slib.ad.R.string.slib_cancel), 0);
                    window.setOnWindowClosed(new RemindDialogListener(activity));
                    window.open(0, activity.getString(com.velsadex.timebook.R.string.remove_remind_question), null);
                }
                break;
        }
    }
}
