/*
 * Shows a paged, endlessly scrolling list of discovery articles. mItemList always ends with a
 * bottom status item. Each successful load inserts article cards just before that item, adds a
 * time header when an article is more than ten minutes away from the last header's time, then
 * updates the bottom text. Loads start from onCreate, from scrolling near the end, and from
 * tapping the bottom item after a failure, and mLoadState keeps only one request in flight.
 * Tapping a card opens the article in SBrowserActivity together with share text.
 */
package com.velsadex.slib.content;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.activity.SBrowserActivity;
import com.velsadex.slib.dialog.SDialogBase;
import com.velsadex.slib.info.SAppInfo;
import com.velsadex.slib.utils.SHttpApi;
import com.velsadex.slib.widget.listview.SListView;
import com.velsadex.slib.widget.listview.SListViewItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SDiscoveryActivity extends SActivityBase {
    private static final String TAG = "SDiscoveryActivity";
    public static final boolean DEBUG = false;

    private static void log(String msg) {}

    /**
     * Static entry used by ClickDispatcher kind 1 for the back button.
     */
    public static void onBackClick(SDiscoveryActivity activity, View view) {
        activity.handleBackClick(view);
    }

    private static final String EXTRA_TITLE = "EXTRA_TITLE";

    /**
     * Measured in seconds, because it is compared directly with differences of updated_at values.
     */
    private static final int TIMESTAMP_INTERVAL_MIN = 10 * 60;//10min
    /**
     * Page size sent as total, and also the threshold for deciding that the last page has been
     * reached.
     */
    private static final int LOAD_LIST_SIZE = 5;
    /**
     * A load starts once the visible window comes within this many items of the list end.
     */
    private static final int LOAD_BUFFER_SIZE = 2;
    private static final int LOAD_STATE_IDLE = 0;
    private static final int LOAD_STATE_LOADING = 1;
    private static final int LOAD_STATE_FAIL = 2;

    public static class ApiArticleList extends SHttpApi.Resp {
        public SArticle[] body;
        public int total_pages;

        private ApiArticleList() {}
    }

    private SListView mSlvList;
    private List<SListViewItem> mItemList;
    /**
     * Holds one of the LOAD_STATE values. Only LOADING blocks a new request, so FAIL still allows
     * retries.
     */
    private int mLoadState;
    /**
     * updated_at of the article that last received a time header. It starts at 0, so the first
     * article gets a header unless its updated_at is within ten minutes of 0.
     */
    private int mLastTimestamp;

    private void handleBackClick(View v) {
        finish();
    }

    /**
     * A call made while a request is LOADING returns at once, which absorbs repeated triggers.
     */
    private void load() {
        if (mLoadState == LOAD_STATE_LOADING) {
            return;
        }
        mLoadState = LOAD_STATE_LOADING;
        HashMap<String, String> params = new HashMap<>();
        params.put("gid", SAppInfo.getGroupId(this));
        params.put("pkg", getApplicationInfo().packageName);
        params.put("lang", SAppInfo.getLang());
        // start counts only card items and skips time headers and the bottom item, so it equals
        // the number of articles already fetched; e.g. 5 cards and 2 headers give start 5.
        int start = 0;
        for (SListViewItem iter : mItemList) {
            SDiscoveryItem item = (SDiscoveryItem) iter;
            if (item.article != null) {
                start++;
            }
        }
        params.put("start", "" + start);
        params.put("total", "" + LOAD_LIST_SIZE);
        httpApi.post("articles/ls", params, new SHttpApi.Callback() {
            @Override
            public Class<?> getParseClass() {
                return ApiArticleList.class;
            }

            @Override
            public void onDone(SHttpApi.Resp resp) {
                // The state is reset before parsing, so later scrolling can load again even if
                // this response carries nothing.
                mLoadState = LOAD_STATE_IDLE;
                log("onDone resp ");
                if (resp != null) {
                    ApiArticleList apiList = (ApiArticleList) resp;
                    log("total_pages: " + apiList.total_pages);
                    log("body: " + apiList.body.length);
                    int maxTimestamp = 0;
                    for (SArticle article : apiList.body) {
                        // Inserts just before the bottom item, which stays last; index advances
                        // after each insert so the batch keeps its order.
                        int index = mItemList.size() - 1;
                        if (index < 0) {
                            index = 0;
                        }
                        if (maxTimestamp < article.updated_at) {
                            maxTimestamp = article.updated_at;
                        }
                        // Absolute difference in seconds. With the last header at 1000, an article
                        // at 1500 gives 500 and gets no header. An article at 1700 gives 700, so
                        // it gets a header and becomes the new reference.
                        int ts = article.updated_at - mLastTimestamp;
                        if (ts < 0) {
                            ts *= -1;
                        }
                        if (ts > TIMESTAMP_INTERVAL_MIN) {
                            SDiscoveryItem item = new SDiscoveryItem(article.getTimestamp(SDiscoveryActivity.this));
                            mItemList.add(index++, item);
                            mLastTimestamp = article.updated_at;
                        }
                        SDiscoveryItem item = new SDiscoveryItem(article);
                        item.setEventHandler(clickedItem -> {
                            String url = SAppInfo.getResUrl(SDiscoveryActivity.this, article.url) + article.url;
                            String title = getString(R.string.slib_discovery_share_title);
                            String text = article.name + "\n" + article.wx_url + "\n" +
                                    getString(R.string.slib_discovery_welcome_to_our_wxgzh);
                            SBrowserActivity.startActivity(SDiscoveryActivity.this, "", url, title, text);
                        });
                        log("Cover: " + article.cover);
                        mItemList.add(index++, item);
                    }
                    // The stored timestamp only moves forward; an empty body leaves maxTimestamp
                    // at 0 and changes nothing.
                    SDiscovery.setTimestamp(maxTimestamp);
                    // The last item is always the bottom item.
                    SDiscoveryItem item = (SDiscoveryItem) mItemList.get(mItemList.size() - 1);
                    if (item != null) {
                        // A short page, meaning fewer than LOAD_LIST_SIZE articles, while
                        // total_pages is positive shows the end-of-list text; otherwise the item
                        // shows loading. Clearing the handler removes any retry action left by an
                        // earlier failure.
                        item.setText(apiList.total_pages > 0 && apiList.body.length < LOAD_LIST_SIZE ?
                                getString(R.string.slib_load_at_bottom) : getString(R.string.slib_loading));
                        item.setEventHandler(null);
                    }
                    mSlvList.notifyDataChange();
                }
            }

            @Override
            public void onError(int err, String errStr) {
                log("onError err " + err + " " + errStr);
                // FAIL does not block load, so scrolling near the end also retries.
                mLoadState = LOAD_STATE_FAIL;
                SDiscoveryItem item = (SDiscoveryItem) mItemList.get(mItemList.size() - 1);
                if (item != null) {
                    item.setText(getString(R.string.slib_load_fail_retry));
                    // Tapping the bottom item shows loading again and repeats the request with an
                    // unchanged start.
                    item.setEventHandler(clickedItem -> {
                        clickedItem.setText(getString(R.string.slib_loading));
                        mSlvList.notifyDataChanged(mItemList.size() - 1);
                        load();
                    });
                    mSlvList.notifyDataChanged(mItemList.size() - 1);
                }
            }
        });
    }

    private void parseIntentExtra() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The default title is used only when extras exist but carry no title; without any
            // extras the layout keeps its own text.
            String title = extras.getString(EXTRA_TITLE, null);
            if (title == null) {
                title = getString(R.string.slib_discover);
            }
            TextView titleTv = findViewById(R.id.slib_discovery_tv_title);
            titleTv.setText(title);
        }
    }

    private void refresh() {
        load();
    }

    private void update() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the value is already set while the base class's
        // onCreate runs.
        passwordProtectLayResId = R.id.slib_discovery_lay_password_protect;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slib_activity_discovery);
        mItemList = new ArrayList<>();
        // The bottom item is added first and stays last, because load inserts every other item
        // before it.
        SDiscoveryItem item = new SDiscoveryItem();
        item.setText(getString(R.string.slib_loading));
        mItemList.add(item);
        mSlvList = findViewById(R.id.slib_discovery_slv_cont);
        mSlvList.setScrollHandler(new SListView.ScrollHandler() {
            @Override
            public void onStartScroll(SListView view) {
            }

            @Override
            public void onEndScroll(SListView view) {
            }

            @Override
            public void onScrolled(SListView view, int dx, int dy) {
                int first = mSlvList.getPosition();
                // Example: first 3, 4 visible and 8 items give 7 > 6, which triggers a load. The
                // LOADING check in load absorbs repeated scroll events.
                if (first + mSlvList.getVisibleCount() > mItemList.size() - LOAD_BUFFER_SIZE) {
                    load();
                }
            }
        });
        mSlvList.init(mItemList, SDiscoveryItem.getLayoutResMap());
        findViewById(R.id.slib_discovery_sib_back).setOnClickListener(new ClickDispatcher(1, this));
        parseIntentExtra();
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Plays the exit slide whenever the activity pauses, which also happens when the browser
        // opens over it, not only on finish.
        overridePendingTransition(R.anim.anim_activity_stay_put, R.anim.anim_activity_out_to_left);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * A null activity is ignored; the title reaches parseIntentExtra through EXTRA_TITLE.
     */
    public static void startActivity(SActivityBase activity, String title) {
        if (activity != null) {
            Intent intent = new Intent(activity, SDiscoveryActivity.class);
            intent.putExtra(EXTRA_TITLE, title);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.anim_activity_in_from_right, R.anim.anim_activity_stay_put);
        }
    }

    public static void startActivity(SDialogBase dialog, String title) {
        if (dialog != null) {
            Intent intent = new Intent(dialog.getContext(), SDiscoveryActivity.class);
            intent.putExtra(EXTRA_TITLE, title);
            dialog.startActivity(intent);
            // The enter animation is applied to the dialog's host activity when one exists.
            Activity baseAct = (SActivityBase) dialog.getActivity();
            if (baseAct != null) {
                baseAct.overridePendingTransition(R.anim.anim_activity_in_from_right, R.anim.anim_activity_stay_put);
            }
        }
    }
}
