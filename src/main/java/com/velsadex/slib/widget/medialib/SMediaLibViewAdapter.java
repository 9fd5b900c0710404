/*
 * Shows media thumbnails in a RecyclerView, loading each through Glide with a MediaStore-based
 * cache signature, and also feeds Glide's ListPreloader with the item and request for each
 * position. It keeps a multi-selection of up to mSelMax items as a list of adapter positions in
 * the order they were picked, and the numbered badge on each item comes from that order. Click,
 * long-click and touch events on an item go to listeners set from outside. Call setupViewSize
 * before holders are created, because onCreateViewHolder reads it once per holder.
 */
package com.velsadex.slib.widget.medialib;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.ListPreloader;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.signature.MediaStoreSignature;
import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.info.SMediaInfo;
import com.velsadex.slib.utils.SScreen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unused")
class SMediaLibViewAdapter extends RecyclerView.Adapter<SMediaLibViewAdapter.ViewHolder>
        implements ListPreloader.PreloadModelProvider<SMediaInfo>, ListPreloader.PreloadSizeProvider<SMediaInfo> {
    private static final String TAG = "SMediaLibViewAdapter";
    private static final boolean DEBUG = false;

    private static final int VIEW_TYPE_PICTURE = 1;

    private static final int CORNER_RADIUS_DP = 2;

    private final SActivityBase mOwner;
    private final List<SMediaInfo> mMediaInfoList;
    /**
     * Holds positions in mMediaInfoList in the order they were selected, and a position's index
     * here plus one is its badge number. For example, picking position 7 and then position 3 gives
     * [7, 3], so item 3 shows "2". Entries are positions, not ids, so they refer to the list as it
     * currently stands.
     */
    private final List<Integer> mSelItemIndexList = new ArrayList<>();
    private final int mMarginSize;
    private boolean mVertical = true;
    /**
     * A value of zero or less means no fixed item size, and the layout's own size is kept.
     */
    private float mViewSize;
    private final int mSelMax;

    private SMediaLibView.OnClickListener mOnClickListener = null;
    private SMediaLibView.OnLongClickListener mOnLongClickListener = null;
    private View.OnTouchListener mOnTouchListener = null;

    public SMediaLibViewAdapter(SActivityBase activity, List<SMediaInfo> mediaInfoList, int marginSize, int selMax) {
        mOwner = activity;
        mMediaInfoList = mediaInfoList;
        mMarginSize = marginSize;
        mSelMax = selMax;
        mSelItemIndexList.clear();
        // Stable ids come from getRawId, so the ids should differ between items for RecyclerView
        // to match holders across notifyDataSetChanged.
        setHasStableIds(true);
    }

    private static void log(String msg) {
    }

    @Override
    public int getItemCount() {
        return mMediaInfoList.size();
    }

    @Override
    public long getItemId(int position) {
        return mMediaInfoList.get(position).getRawId();
    }

    @Override
    public int getItemViewType(int position) {
        return VIEW_TYPE_PICTURE;
    }

    @NonNull
    @Override
    public RequestBuilder<Drawable> getPreloadRequestBuilder(@NonNull SMediaInfo info) {
        // The signature changes when the MIME type, modification date or orientation changes, so
        // Glide does not reuse a cached thumbnail after the file is edited or rotated.
        MediaStoreSignature key = new MediaStoreSignature(info.mimeType, info.dateModified, info.orientation);
        RequestManager requestManager = Glide.with(mOwner);
        return requestManager.load(info.uri)
                .transform(new CenterCrop())
                .signature(key);
    }

    @NonNull
    @Override
    public List<SMediaInfo> getPreloadItems(int position) {
        // Each position preloads its own item, so position 5 preloads item 5.
        return Collections.singletonList(mMediaInfoList.get(position));
    }

    @Nullable
    @Override
    public int[] getPreloadSize(@NonNull SMediaInfo item, int adapterPosition, int perItemPosition) {
        return null;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(mOwner).inflate(R.layout.slib_item_media_lib_recycle_view, parent, false);

        final ViewHolder holder = new ViewHolder(itemView);
        // The cast requires the image view's parent in the item layout to be a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.imageView.getLayoutParams();
        params.setMargins(mMarginSize, mMarginSize, mMarginSize, mMarginSize);
        holder.imageView.setLayoutParams(params);

        // Only the dimension along the scroll axis is fixed, and it is rounded to the nearest
        // pixel, so 120.6 becomes 121.
        if (mViewSize> 0.0f) {
            ViewGroup.LayoutParams lp = itemView.getLayoutParams();
            if (mVertical)
                lp.height = (int) (mViewSize + 0.5f);
            else
                lp.width = (int) (mViewSize + 0.5f);
            itemView.setLayoutParams(lp);
        }

        return new ViewHolder(itemView);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        if (position < mMediaInfoList.size()) {
            final View root = holder.getItemView();

            SMediaInfo info = mMediaInfoList.get(position);

            final MediaStoreSignature key = new MediaStoreSignature(info.mimeType, info.dateModified, info.orientation);
            List<Transformation<Bitmap>> multiTransformation = new ArrayList<>();
            multiTransformation.add(new CenterCrop());
            // The rounded corners are applied after the centre crop, so they fall on the cropped
            // square.
            multiTransformation.add(new RoundedCorners(SScreen.dp2Px(CORNER_RADIUS_DP)));

            RequestManager requestManager = Glide.with(mOwner);
            requestManager.load(info.uri)
                    .transform(new MultiTransformation<>(multiTransformation))
                    .signature(key)
                    .into(holder.imageView);

            // The lambdas capture the position from bind time and look the item up when the event
            // fires.
            root.setOnLongClickListener(v -> {
                if (mOnLongClickListener != null)
                    return mOnLongClickListener.onLongClick(mMediaInfoList.get(position), false);
                else
                    return false;
            });

            root.setOnClickListener(v -> {
                if (mOnClickListener != null)
                    mOnClickListener.onClick(mMediaInfoList.get(position), position);
            });

            View layoutSel = root.findViewById(R.id.item_lay_sel);
            int index = mSelItemIndexList.indexOf(position);
            if (layoutSel != null) {
                // The selector shows only in multi-select mode (mSelMax > 1). Once the limit is
                // reached it hides on unselected items but stays on selected ones so they can be
                // deselected. With mSelMax 3 and three picks, only those three items keep it.
                layoutSel.setVisibility((mSelMax > 1 && (mSelItemIndexList.size() < mSelMax || index >= 0)) ? View.VISIBLE : View.GONE);
                layoutSel.setOnClickListener(v -> {
                    int curIndex = mSelItemIndexList.indexOf(position);
                    // Adding rebinds every item only when this pick reaches the limit, so other
                    // selectors can hide. Otherwise only this badge is refreshed below. Removing
                    // always rebinds, because later badges shift down: removing 7 from [7, 3]
                    // makes item 3 show "1".
                    if (curIndex < 0 && mSelItemIndexList.size() < mSelMax) {
                        mSelItemIndexList.add(position);
                        if (mSelItemIndexList.size() >= mSelMax)
                            notifyDataSetChanged();
                    }else if (curIndex >= 0) {
                        mSelItemIndexList.remove(curIndex);
                        notifyDataSetChanged();
                    }
                    TextView tvNum = layoutSel.findViewById(R.id.item_tv_num);
                    setupNumTextView(tvNum, mSelItemIndexList.indexOf(position));
                });
            }
            TextView tvNum = root.findViewById(R.id.item_tv_num);
            if (tvNum != null)
                setupNumTextView(tvNum, index);

            // The touch listener receives the selection layout rather than the root view, and it
            // may be null when the layout has no selector.
            root.setOnTouchListener((v, ev) -> mOnTouchListener != null && mOnTouchListener.onTouch(layoutSel, ev));
        }
    }

    /**
     * An unselected item gets an empty 15 dp circle. A selected item gets a 20 dp circle with its
     * 1-based order, so index 0 shows "1".
     */
    private void setupNumTextView(final TextView tvNum, int index) {
        if (tvNum != null) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tvNum.getLayoutParams();
            if (index < 0) {
                lp.width = SScreen.dp2Px(15);
                lp.height = SScreen.dp2Px(15);
                tvNum.setText("");
                tvNum.setBackgroundResource(R.drawable.xml_media_lib_unsel_bg);
            }else {
                lp.width = SScreen.dp2Px(20);
                lp.height = SScreen.dp2Px(20);
                tvNum.setText("" + (index + 1));
                tvNum.setBackgroundResource(R.drawable.xml_media_lib_sel_bg);
            }
            tvNum.setLayoutParams(lp);
        }
    }

    /**
     * Caches the root and image view so bind does not repeat the lookup for the image.
     */
    public static final class ViewHolder extends RecyclerView.ViewHolder {
        private final View mItemView;
        private final ImageView imageView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mItemView = itemView;
            imageView = itemView.findViewById(R.id.item_iv_img);
        }

        public View getItemView() {
            return mItemView;
        }
    }

    public void setOnClickListener(SMediaLibView.OnClickListener listener) {
        this.mOnClickListener = listener;
    }

    public void setOnLongClickListener(SMediaLibView.OnLongClickListener listener) {
        this.mOnLongClickListener = listener;
    }

    public void setOnTouchListener(View.OnTouchListener listener) {
        mOnTouchListener = listener;
    }

    /**
     * This only affects holders created afterwards, and existing holders keep their size until
     * RecyclerView creates new ones.
     */
    public void setupViewSize(boolean isVertical, float viewSize) {
        mVertical = isVertical;
        mViewSize = viewSize;
    }

    public static String getLastTakePhotoFileName() {
        return "";
    }

    /**
     * Ignores a position that is already selected, or any pick once the limit is reached, and
     * otherwise rebinds all items so badges and selectors update.
     */
    public void selectItem(int position) {
        log("selectItem " + position);
        int index = mSelItemIndexList.indexOf(position);
        log("index " + index);
        if (index < 0 && mSelItemIndexList.size() < mSelMax) {
            mSelItemIndexList.add(position);
            notifyDataSetChanged();
        }
    }

    /**
     * A null or empty argument leaves the current selection unchanged instead of clearing it.
     * Items are matched by URI path, and the order of the argument sets the badge numbers.
     * Additions stop at mSelMax, and duplicate positions are skipped.
     */
    public void setSelectedItems(List<Uri> items) {
        if (items != null && items.size() > 0) {
            mSelItemIndexList.clear();
            for (Uri item : items) {
                if (item == null)
                    continue;
                log("uri " + item.toString());
                for (int n = 0; n< mMediaInfoList.size(); n++) {
                    SMediaInfo mediaInfo = mMediaInfoList.get(n);
                    if (mediaInfo == null)
                        continue;
                    if (item.getPath().equals(mediaInfo.uri.getPath()) && mSelItemIndexList.indexOf(n) < 0 && mSelItemIndexList.size() < mSelMax) {
                        mSelItemIndexList.add(n);
                    }
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the items in selection order and skips stored positions that fall outside the
     * current list.
     */
    @NonNull
    public List<SMediaInfo> getSelectedItems() {
        List<SMediaInfo> ret = new ArrayList<>();
        for (int index : mSelItemIndexList) {
            if (index >= 0 && index < mMediaInfoList.size())
                ret.add(mMediaInfoList.get(index));
        }
        return ret;
    }
}
