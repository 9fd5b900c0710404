/*
 * Shows a screen with a group's team details and its product list, fetched by two chained HTTP
 * posts. load() resets both panels, opens the waiting window and calls loadTeamInfo, which posts
 * to "groups/assets" and fills the team panel. Only then does it call loadProductList, which posts
 * to "products/pdtlist" and builds list rows that open a market page for the clicked package. If
 * either request fails, the waiting window closes and the network-error panel appears, and tapping
 * that panel runs load() again. mWaitingWindow is shared by all these callbacks and is closed
 * again in onDestroy.
 */
package com.velsadex.slib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsadex.slib.R;
import com.velsadex.slib.info.SAppInfo;
import com.velsadex.slib.info.SConfigsBase;
import com.velsadex.slib.utils.SDateTime;
import com.velsadex.slib.utils.SHttpApi;
import com.velsadex.slib.utils.SNet;
import com.velsadex.slib.widget.SWaitingWindow;
import com.velsadex.slib.widget.listview.SListView;
import com.velsadex.slib.widget.listview.SListViewItem;

import java.util.ArrayList;
import java.util.HashMap;

public class SAuthorsWorksActivity extends SActivityBase {
    private static final String TAG = "SAuthorsWorksActivity";

    public static final boolean DEBUG = false;

    private SWaitingWindow mWaitingWindow;

    /**
     * Parsed reply of "groups/assets". onDone reads only type and content from each entry, and
     * type decides which team field the content fills.
     */
    public static class ApiGroupAssets extends SHttpApi.Resp {
        public static class _GroupAssets {
            public String type;
            public String content;
            public int value;
            public int epoch;
        }

        public _GroupAssets[] body;

        private ApiGroupAssets() {}
    }

    /**
     * One product entry: pkg is handed to the market page on click, logo is a path appended to
     * SAppInfo.getResUrl, and promotion picks the row's badge.
     */
    public static class SPdtInfo {
        public int id;
        public int sn;
        public String pkg;
        public String name;
        public String brief;
        public String logo;
        public String promotion;// "hot", "new", "sale"
    }

    /**
     * Parsed reply of "products/pdtlist". Only body.list is rendered, by updateList.
     */
    public static class ApiProductPdtList extends SHttpApi.Resp {
        public static class _PdtList {
            public int gid;
            public String lang;
            public SPdtInfo[] list;
        }

        public _PdtList body;

        private ApiProductPdtList() {}
    }

    /**
     * Records the current epoch time as the auth-work check timestamp before launching, then
     * slides the new screen in from the right. A null context does nothing, not even the
     * timestamp.
     */
    public static void startActivity(SActivityBase context) {
        if (context != null) {
            SConfigsBase.setAuthWorkCheckTimestamp(SDateTime.getEpochTime());
            context.startActivity(new Intent(context, SAuthorsWorksActivity.class));
            context.overridePendingTransition(R.anim.anim_activity_in_from_right, R.anim.anim_activity_out_to_left);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set ahead of super.onCreate, so the value is already in place while the base class's
        // onCreate runs.
        passwordProtectLayResId = R.id.slib_awa_lay_password_protect;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.slib_activity_authors_works);

        ViewGroup vBody = findViewById(R.id.slib_awa_lay_body);
        // The waiting window is attached to the body layout, and load() opens it over the content.
        mWaitingWindow = new SWaitingWindow(vBody, 1);

        findViewById(R.id.slib_awa_sib_back).setOnClickListener(this::onBackClicked);

        findViewById(R.id.slib_awa_lay_net_err).setOnClickListener(this::onRetryClicked);

        load();
    }

    @Override
    public void onDestroy() {
        if (mWaitingWindow != null) mWaitingWindow.close();

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Plays the exit slide whenever the screen pauses, not only when it finishes.
        overridePendingTransition(R.anim.anim_activity_stay_put, R.anim.anim_activity_out_to_left);
    }

    void onBackClicked(View v) {
        finish();
    }

    void onRetryClicked(View v) {
        load();
    }

    void onProductClicked(SAuthorsWorksItem item) {
        SNet.visitMarketDetail(this, item.getInfo().pkg);
    }

    private void updateTeamInfo(String name, String url, String slogan, String logo) {
        findViewById(R.id.slib_awa_lay_team).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.slib_awa_tv_team_name)).setText(name);
        ((TextView) findViewById(R.id.slib_awa_tv_website)).setText(url);
        ((TextView) findViewById(R.id.slib_awa_tv_slogan)).setText(slogan);

        final ImageView ivLogo = findViewById(R.id.slib_awa_iv_logo);
        log("logo: " + logo);
        // The URL is the resource base returned for this logo followed by the logo path, so a base
        // B and a logo "x.png" give B + "x.png".
        final String logoUrl = SAppInfo.getResUrl(this, logo) + logo;
        log("logo url: " + logoUrl);
        // A Glide failure is caught so the already filled team texts still show. log() has an
        // empty body, so nothing is recorded.
        try {
            com.bumptech.glide.Glide.with(this)
                    .load(logoUrl)
                    .transition(com.bumptech.glide.GenericTransitionOptions.withNoTransition())
                    .into(ivLogo);
        } catch (Exception e){
            log("Glide Exception: " + e.getMessage());
        }
    }

    /**
     * Builds one row per product, each sending clicks to onProductClicked, then initialises the
     * list view with the row layout map. An empty array gives an empty list.
     */
    private void updateList(SPdtInfo[] pdtList) {
        final ArrayList<SListViewItem> list = new ArrayList<>();
        for (SPdtInfo pdtInfo : pdtList) {
            final SAuthorsWorksItem item = new SAuthorsWorksItem(pdtInfo);
            item.setEventHandler(this::onProductClicked);
            list.add(item);
        }
        final SListView listView = findViewById(R.id.slib_awa_slv_list);
        listView.init(list, SAuthorsWorksItem.getLayoutResMap());
    }

    private void loadTeamInfo() {
        final HashMap<String, String> headers = new HashMap<>();
        headers.put("gid", SAppInfo.getGroupId(this));
        headers.put("lang", SAppInfo.getLang());
        // The types header is a JSON array string naming the four asset kinds that onDone's switch
        // handles.
        headers.put("types", "[\"NAME\",\"WEBSITE\",\"LOGO\",\"SLOGAN\"]");
        httpApi.post("groups/assets", headers, new SHttpApi.Callback() {
            @Override
            public Class<?> getParseClass() {
                return ApiGroupAssets.class;
            }

            @Override
            public void onDone(SHttpApi.Resp resp) {
                log("onDone resp ");
                if (resp != null) {
                    final ApiGroupAssets rp = (ApiGroupAssets)resp;
                    log("teamInfo " + rp.body.length);
                    // Each field starts empty, so a missing asset type shows blank text. A
                    // repeated type keeps the last entry's content, and types other than the four
                    // are ignored.
                    String name = "";
                    String url = "";
                    String slogan = "";
                    String logo = "";
                    for (int i = 0; i < rp.body.length; i ++) {
                        final ApiGroupAssets._GroupAssets asset = rp.body[i];
                        final String content = asset.content;
                        switch (asset.type) {
                            case "NAME":
                                name = content;
                                break;
                            case "WEBSITE":
                                url = content;
                                break;
                            case "SLOGAN":
                                slogan = content;
                                break;
                            case "LOGO":
                                logo = content;
                                break;
                        }
                    }
                    updateTeamInfo(name, url, slogan, logo);
                    // The product request starts only after team info arrives, so the waiting
                    // window stays open across both requests until loadProductList's callbacks
                    // close it.
                    loadProductList();
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                log("onError err " + errCode + " " + errMsg);

                // Closes the waiting window and reveals the error panel, whose click handler calls
                // load() to retry.
                mWaitingWindow.close();
                findViewById(R.id.slib_awa_lay_net_err).setVisibility(View.VISIBLE);
            }
        });
    }

    private void loadProductList() {
        final HashMap<String, String> headers = new HashMap<>();
        headers.put("gid", SAppInfo.getGroupId(this));
        headers.put("lang", SAppInfo.getLang());
        // Besides group and language, the product request sends this app's package name and the
        // platform string.
        headers.put("pkg", getApplicationInfo().packageName);
        headers.put("platform", SAppInfo.getPlatform(this));
        httpApi.post("products/pdtlist", headers, new SHttpApi.Callback() {
            @Override
            public Class<?> getParseClass() {
                return ApiProductPdtList.class;
            }

            @Override
            public void onDone(SHttpApi.Resp resp) {
                log("onDone resp ");
                if (resp != null) {
                    final ApiProductPdtList rp = (ApiProductPdtList)resp;
                    log("pdtListResp " + rp.body.list.length);
                    updateList(rp.body.list);
                    // The waiting window closes only after the rows are built, so it covers the
                    // whole load.
                    mWaitingWindow.close();
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                log("onError err " + errCode + " " + errMsg);

                mWaitingWindow.close();
                findViewById(R.id.slib_awa_lay_net_err).setVisibility(View.VISIBLE);
            }
        });
    }

    private void load() {
        // GONE collapses the team panel, while INVISIBLE hides the error panel but keeps its
        // space. A retry passes through this same reset.
        findViewById(R.id.slib_awa_lay_team).setVisibility(View.GONE);
        findViewById(R.id.slib_awa_lay_net_err).setVisibility(View.INVISIBLE);
        final String waitingStr = getString(R.string.slib_plase_wait);
        mWaitingWindow.open(this, waitingStr);
        loadTeamInfo();
    }

    /**
     * The body is empty, so every log call in this class discards its text.
     */
    private static void log(String log) {
    }
}
