/*
 * Provides a search screen whose subclasses supply the search itself, the result items and the
 * item layouts. Each non-empty edit cancels the previous task and submits one that calls search
 * with the latest text; when that task is done, the list is refilled from getItemList. Emptying
 * the field cancels the task and calls search("") directly before refreshing the list.
 */
package com.velsadex.slib.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.SparseIntArray;
import android.view.View;

import com.velsadex.slib.R;
import com.velsadex.slib.core.SAsyncTask;
import com.velsadex.slib.widget.STextEditor;
import com.velsadex.slib.widget.listview.SListView;
import com.velsadex.slib.widget.listview.SListViewItem;

import java.util.List;

public abstract class SSearchActivityBase extends SActivityBase {
    private final static String TAG = "SSearchActivityBase";
    public final static boolean DEBUG = false;

    private static void log(String content) {
    }

    private STextEditor mSteText;
    private View mClearButton;
    private SListView mSlvResult;

    private String mHintText = "";
    /**
     * Text for the next search run. It is set to null when the field is emptied, so a runnable
     * that still runs skips the search.
     */
    private String mSearchCont;
    private SAsyncTask mSearchTask;

    public abstract void search(String content);
    public abstract SparseIntArray getLayoutResMap();
    public abstract List<SListViewItem> getItemList();

    /**
     * Needs mSteText, so call it only after onCreate. The text is also kept and applied again on
     * every resume.
     */
    public void setHint(String text) {
        mHintText = text;
        mSteText.setHint(mHintText);
    }

    /**
     * Applied as a length filter in onResume, so a change takes effect at the next resume.
     */
    public int inputMaxLength = 200;

    void onBackClick(View v) {
        finish();
    }

    /**
     * Setting empty text goes through the text watcher's empty branch, which cancels any search
     * and resets the list.
     */
    void onClearClick(View v) {
        mSteText.open(this);
        mSteText.setText("");
    }

    private final Runnable mSearchRunnable = new Runnable() {
        @Override
        public void run() {
            if (mSearchCont != null) {
                search(mSearchCont);
            }
        }
    };

    /**
     * Only the newest task is kept. The runnable reads mSearchCont when it runs, so it searches
     * the latest text.
     */
    private void doSearch(String cont) {
        mSearchCont = cont;
        if (mSearchTask != null) {
            mSearchTask.cancel();
            mSearchTask = null;
        }
        mSearchTask = new SAsyncTask(new SAsyncTask.Callback() {
            @Override
            public void done() {
                updateList();
            }
        });
        mSearchTask.submit(mSearchRunnable);
    }

    private void updateList() {
        mSlvResult.setItemList(getItemList());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so it is already in place while the base onCreate runs.
        passwordProtectLayResId = R.id.slib_sra_lay_password_protect;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slib_activity_search);
        mSteText = findViewById(R.id.slib_sra_ste_text_input);
        mSteText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    mSearchCont = null;
                    if (mSearchTask != null) {
                        mSearchTask.cancel();
                        mSearchTask = null;
                    }
                    mClearButton.setVisibility(View.INVISIBLE);
                    search("");
                    mSlvResult.setItemList(getItemList());
                } else {
                    mClearButton.setVisibility(View.VISIBLE);
                    doSearch(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        findViewById(R.id.slib_sra_sib_back).setOnClickListener(this::onBackClick);
        mClearButton = findViewById(R.id.slib_sra_sib_clear);
        mClearButton.setOnClickListener(this::onClearClick);
        mClearButton.setVisibility(View.INVISIBLE);
        mSlvResult = findViewById(R.id.slib_sra_slv_result);
    }

    @Override
    public void onResume() {
        super.onResume();
        mSteText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(inputMaxLength)});
        mSteText.setHint(mHintText);
        mSteText.open(this);
        mSlvResult.init(getItemList(), this.getLayoutResMap());
    }

    @Override
    public void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.anim_activity_fade_in, R.anim.anim_activity_fade_out);
    }

    @Override
    public void onDestroy() {
        // Frees the last search task. Earlier ones were cancelled and dropped in doSearch or when
        // the text was emptied.
        if (mSearchTask != null) mSearchTask.release();
        super.onDestroy();
    }
}
