/*
 * Binds one product onto a list row: name, brief, a logo with rounded corners and a promotion
 * badge. Body and button clicks go to the single EventHandler set by the owner. getLayoutResMap
 * pairs ITEM_TYPE_NORMAL, which every item sets as its ViewType, with the row layout the list view
 * inflates.
 */
package com.velsadex.slib.activity;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.velsadex.slib.R;
import com.velsadex.slib.activity.SAuthorsWorksActivity.SPdtInfo;
import com.velsadex.slib.info.SAppInfo;
import com.velsadex.slib.utils.SScreen;
import com.velsadex.slib.widget.listview.SListViewItem;

import java.util.ArrayList;

class SAuthorsWorksItem extends SListViewItem
{
    private static final String TAG = "SAuthorsWorksItem";

    public static final int ITEM_TYPE_NORMAL = 1;

    private static final boolean DEBUG = false;

    private final SPdtInfo mInfo;
    private EventHandler mEventHandler;

    /**
     * Builds a new map on each call, with ITEM_TYPE_NORMAL as its only key.
     */
    public static SparseIntArray getLayoutResMap() {
        final SparseIntArray layouts = new SparseIntArray();
        layouts.put(ITEM_TYPE_NORMAL, R.layout.slib_item_authors_works_unit);
        return layouts;
    }

    public SAuthorsWorksItem(SPdtInfo info) {
        super();

        // This must match the key in getLayoutResMap, or the list view has no layout for the row.
        ViewType = ITEM_TYPE_NORMAL;
        mInfo = info;
    }

    public SPdtInfo getInfo() {return mInfo;}

    @Override
    public void setupView(View view) {
        if (view == null) return;

        final View vBody = view.findViewById(R.id.slib_lay_item_body);
        // The body and the button both report to the same handler, so either tap opens the
        // product.
        if (vBody != null) vBody.setOnClickListener(this::onBodyClicked);

        final View vBtn = view.findViewById(R.id.slib_stb_item_btn);
        if (vBtn != null) vBtn.setOnClickListener(this::onButtonClicked);

        // With null info only the click listeners are set, and the texts, logo and badge are left
        // as the layout has them.
        if (mInfo != null) {
            TextView vTitle = view.findViewById(R.id.slib_tv_item_name);
            if (vTitle != null) vTitle.setText(mInfo.name);

            TextView vDesc = view.findViewById(R.id.slib_tv_item_brief);
            if (vDesc != null) vDesc.setText(mInfo.brief);

            ImageView ivLogo = view.findViewById(R.id.slib_iv_item_logo);
            // Same rule as the team logo: the resource base for this logo followed by the logo
            // path.
            final String logoUrl = SAppInfo.getResUrl(view.getContext(), mInfo.logo) + mInfo.logo;
            RequestOptions options = new RequestOptions();
            final ArrayList transformCollections = new ArrayList<>();
            // Rounded logo corners
            transformCollections.add(new RoundedCorners(SScreen.dp2Px(10.0f)));
            // The 10 dp radius is converted to pixels by SScreen.dp2Px, and the single corner
            // transform is wrapped in a MultiTransformation.
            options = options.transform(new MultiTransformation(transformCollections));
            try {
                Glide.with(view.getContext())
                        .load(logoUrl)
                        .apply(options)
                        .into(ivLogo);
            } catch (Exception e){
                log("Glide Exception: " + e.getMessage());
            }

            final ImageView ivPmt = view.findViewById(R.id.slib_iv_item_pmt);
            if (ivPmt != null) {
                // Zero means no badge. A null or unrecognised promotion keeps it zero, so the
                // badge is made INVISIBLE but keeps its space. For example, "sale" selects the
                // sale drawable and shows it.
                int pmtResId = 0;
                if (mInfo.promotion != null) {
                    switch (mInfo.promotion) {
                        case "hot":
                            pmtResId = R.drawable.img_awk_pmt_hot;
                            break;
                        case "new":
                            pmtResId = R.drawable.img_awk_pmt_new;
                            break;
                        case "sale":
                            pmtResId = R.drawable.img_awk_pmt_sale;
                            break;
                    }
                }

                if (pmtResId == 0) {
                    ivPmt.setVisibility(View.INVISIBLE);
                } else {
                    ivPmt.setVisibility(View.VISIBLE);
                    ivPmt.setImageResource(pmtResId);
                }
            }
        }
    }

    /**
     * Holds one handler, and a later call replaces it. While it is null, taps do nothing.
     */
    public void setEventHandler(EventHandler handler) {
        mEventHandler = handler;
    }

    void onBodyClicked(View v) {
        if (mEventHandler != null) mEventHandler.onClick(this);
    }

    void onButtonClicked(View v) {
        if (mEventHandler != null) mEventHandler.onClick(this);
    }

    /**
     * Passes the row itself to the handler, so the owner can read getInfo().pkg.
     */
    public interface EventHandler {
        void onClick(SAuthorsWorksItem item);
    }

    private static void log(String log) {
    }
}
