/*
 * Lets a vertically scrollable editor field keep its drag: for the ste_edit_input view the parent
 * is barred from intercepting until ACTION_UP, and returning false leaves normal handling to the
 * view.
 */
package app.album;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.velsadex.slib.widget.STextEditor;
import com.velsadex.timebook.R;

public final class EditInputTouchListener implements View.OnTouchListener {
    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        int id = view.getId();
        if (id == R.id.ste_edit_input) {
            EditText editText = (EditText) view;
            if (STextEditor.canVerticalScroll(editText)) {
                view.getParent().requestDisallowInterceptTouchEvent(event.getAction() != MotionEvent.ACTION_UP);
            }
        }
        return false;
    }
}
