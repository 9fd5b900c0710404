/*
 * Full-screen text editor launched for a result. Callers use startActivityForResult from an
 * activity or a dialog, passing title, initial text, hint, length limit and line mode as intent
 * extras; onCreate wires the views, defaults the result to cancel, then applies the extras. A text
 * watcher keeps a "(n/max)" counter current. Done returns the text under EXTRA_TEXT_INPUT_RESULT
 * with an OK code, while Back reports cancel.
 */
package com.velsadex.slib.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.velsadex.slib.R;
import com.velsadex.slib.dialog.SDialogBase;
import com.velsadex.slib.widget.STextEditor;

import java.util.Objects;

public class STextInputActivity extends SActivityBase {
    public static final boolean DEBUG = false;
    private static final String TAG = "STextInputActivity";

    private static final String EXTRA_TITLE = "EXTRA_TITLE";
    private static final String EXTRA_CONTENT = "EXTRA_CONTENT";
    private static final String EXTRA_HINT = "EXTRA_HINT";
    private static final String EXTRA_MAX_LENGTH = "EXTRA_MAX_LENGTH";
    private static final String EXTRA_MULTI_LINE = "EXTRA_MULTI_LINE";

    /**
     * Public key under which callers read the entered text from the returned Intent.
     */
    public static final String EXTRA_TEXT_INPUT_RESULT = "EXTRA_TEXT_INPUT_RESULT";

    private TextView mTvTitle;
    private STextEditor mSteText;
    private TextView mTvCount;

    /**
     * 0, which is also the value when the extra is missing, means no limit: no length filter, no
     * truncation and no counter update.
     */
    private int mMaxLength;

    private static void log(final String msg) {
        if (DEBUG) {
            Log.d(TAG, "" + msg);
        }
    }

    /**
     * Example: limit 10 with 12 characters present truncates to 10 and shows "(10/10)". setText
     * here fires the watcher again, but the text is now within the limit, so that nested call only
     * refreshes the counter and the recursion stops.
     */
    private void updateCount() {
        if (mMaxLength > 0) {
            // requireNonNull throws if the editor ever returns null text.
            String text = Objects.requireNonNull(mSteText.getText()).toString();
            if (text.length() > mMaxLength) {
                text = text.substring(0, mMaxLength);
                mSteText.setText(text);
            }
            String countString = "(" + text.length() + "/" + mMaxLength + ")";
            mTvCount.setText(countString);
        }
    }

    static void onBackClicked(STextInputActivity activity, View v) {
        activity.setResult(RESULT_CODE_CANCEL);
        activity.finish();
    }

    static void onDoneClicked(STextInputActivity activity, View v) {
        Intent intent = new Intent();
        // Returns the editor's current text as it stands; no trimming or further length check is
        // applied here.
        intent.putExtra(EXTRA_TEXT_INPUT_RESULT, Objects.requireNonNull(activity.mSteText.getText()).toString());
        activity.setResult(RESULT_CODE_OK, intent);
        activity.finish();
    }

    /**
     * With no extras at all nothing is applied: title, text and hint keep their layout values,
     * mMaxLength stays 0 and the line mode is not set.
     */
    private void parseIntentExtra() {
        final Intent intent = getIntent();
        final Bundle extras = intent.getExtras();

        if (extras != null) {
            String title = extras.getString(EXTRA_TITLE, "");
            String content = extras.getString(EXTRA_CONTENT, "");
            String hint = extras.getString(EXTRA_HINT, "");
            mMaxLength = extras.getInt(EXTRA_MAX_LENGTH, 0);
            if (mMaxLength > 0) {
                // The length filter is installed before the initial content is set below.
                mSteText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mMaxLength)});
            }

            mTvTitle.setText(title);
            mSteText.setText(content);
            mSteText.setHint(hint);

            // A missing multi-line extra reads as false and gives a single-line editor, though the
            // shorter overload always passes true.
            if (extras.getBoolean(EXTRA_MULTI_LINE)) {
                mSteText.setMinLines(1);
                mSteText.setMaxLines(4);
                mSteText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            } else {
                mSteText.setSingleLine();
                mSteText.setInputType(InputType.TYPE_CLASS_TEXT);
            }

            // Runs once more after every setting is applied, so the counter reflects the final
            // text and limit.
            updateCount();
        }
    }

    /**
     * Convenience overload that always opens in multi-line mode.
     */
    public static void startActivityForResult(Object target,
                                              String title, String content, String hint, int maxLen,
                                              SResultCallback callback) {
        startActivityForResult(target, title, content, hint, maxLen, true, callback);
    }

    public static void startActivityForResult(Object target,
                                              String title, String content, String hint, int maxLen, boolean multiLine,
                                              SResultCallback callback) {
        // Any other target type, including null, returns without launching anything.
        if (!(target instanceof SActivityBase) && !(target instanceof SDialogBase)) {
            return;
        }

        SActivityBase activity = null;
        SDialogBase dialog = null;
        Context context;
        boolean isActivity;

        if (target instanceof SActivityBase) {
            activity = (SActivityBase)target;
            context = activity;
            isActivity = true;
        } else {
            dialog = (SDialogBase)target;
            context = dialog.getContext();
            isActivity = false;
        }

        Intent intent = new Intent(context, STextInputActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_CONTENT, content);
        intent.putExtra(EXTRA_HINT, hint);
        intent.putExtra(EXTRA_MAX_LENGTH, maxLen);
        intent.putExtra(EXTRA_MULTI_LINE, multiLine);

        if (isActivity) {
            // Only the activity path applies the fade transition; the dialog path launches through
            // the dialog without one.
            activity.startActivityForResult(intent, callback);
            activity.overridePendingTransition(R.anim.anim_activity_fade_in, R.anim.anim_activity_fade_out);
        } else {
            dialog.startActivityForResult(intent, callback);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        passwordProtectLayResId = R.id.slib_tia_lay_password_protect;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slib_activity_text_input);

        mTvTitle = findViewById(R.id.slib_tia_tv_title);
        mSteText = findViewById(R.id.slib_tia_ste_text_input);
        // Registered before parseIntentExtra, so setting the initial content already passes
        // through updateCount.
        mSteText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateCount();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mTvCount = findViewById(R.id.slib_tia_tv_count);

        findViewById(R.id.slib_tia_sib_back).setOnClickListener(v -> onBackClicked(STextInputActivity.this, v));
        findViewById(R.id.slib_tia_sib_done).setOnClickListener(v -> onDoneClicked(STextInputActivity.this, v));

        // The default result is cancel, so finishing any way other than Done reports cancel to the
        // caller.
        setResult(RESULT_CODE_CANCEL);
        parseIntentExtra();
    }

    @Override
    public void onResume() {
        super.onResume();
        mSteText.open(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The fade exit animation is applied each time the activity pauses.
        overridePendingTransition(R.anim.anim_activity_fade_in, R.anim.anim_activity_fade_out);
    }

    @Override
    public void finish() {
        super.finish();
    }
}
