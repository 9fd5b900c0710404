/*
 * Text watcher whose only work happens in onTextChanged; the before and after hooks do nothing for
 * any type. Each constructor leaves the other activity null, so type 3 must come from the
 * EditRemindActivity constructor and all other types from the EditActivity one.
 */
package app.album;

import android.text.Editable;
import android.text.TextWatcher;

import com.velsadex.timebook.EditActivity;
import com.velsadex.timebook.EditRemindActivity;

/**
 * Copies edits into the activity's entry. Type 0 feeds the title and every other type feeds the
 * content. Type 3 feeds the title of the reminder edited in EditRemindActivity.
 */
public final class EditTextWatcher implements TextWatcher {
    public final EditActivity activity;
    public final EditRemindActivity remindActivity;
    public final int type;

    public EditTextWatcher(EditActivity activity, int type) {
        this.type = type;
        this.activity = activity;
        this.remindActivity = null;
    }

    public EditTextWatcher(EditRemindActivity remindActivity, int type) {
        this.type = type;
        this.activity = null;
        this.remindActivity = remindActivity;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        // No type acts here; both branches are empty.
        switch (type) {
            case 0:
                break;
            default:
                break;
        }
    }

    @Override public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        switch (type) {
        case 0:
            break;
        default:
            break;
        }
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        switch (type) {
        case 0:
            if (activity.entry != null) {
                // Each change copies the whole current text, so start, before and count are not
                // needed.
                activity.entry.title = charSequence.toString();
            }
            break;
        case 3:
            // Needs remindActivity, which only the second constructor sets.
            if (remindActivity.remind != null) {
                remindActivity.remind.title = charSequence.toString();
            }
            break;
        default:
            if (activity.entry != null) {
                // Any type other than 0 and 3 lands here, for example a content field of type 1.
                activity.entry.content = charSequence.toString();
            }
            break;
        }
    }
}
