package app.album;

import android.text.Editable;
import android.text.TextWatcher;

import com.velsadex.timebook.EditActivity;

import java.util.Objects;

/**
 * Copies edits into the activity's entry. Type 0 feeds the title and every other type feeds the
 * content.
 */
public final class EditTextWatcher implements TextWatcher {
    public final EditActivity activity;
    public final int type;

    public EditTextWatcher(EditActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        switch (type) {
            case 0:
                break;
            default:
                break;
        }
    }

    @Override public final void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        switch (type) {
        case 0:
            Objects.toString(charSequence);
            break;
        default:
            break;
        }
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        switch (type) {
        case 0:
            Objects.toString(charSequence);
            // A null entry drops the edit. Copying in onTextChanged keeps the entry current on
            // every keystroke.
            if (activity.entry != null) {
                activity.entry.title = charSequence.toString();
            }
            break;
        default:
            if (activity.entry != null) {
                activity.entry.content = charSequence.toString();
            }
            break;
        }
    }
}
