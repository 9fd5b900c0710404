/*
 * Binds a list of SListViewItem objects to views for SListView. Each item's ViewType is looked up
 * in a map of layout resources, and -100 marks the single placeholder shown for an empty list.
 * With a loop count the reported size is multiplied and every position is folded back with a
 * modulo before items are read. Binding lets the item fill its view, then runs the font updater,
 * then plays the entry animation once per new position. The owning view pushes its settings here
 * through the setters; none of them notify RecyclerView.
 */
package com.velsadex.slib.widget.listview;

import android.annotation.SuppressLint;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.recyclerview.widget.RecyclerView;

import com.velsadex.slib.R;
import com.velsadex.slib.utils.SScreen;

import java.util.ArrayList;
import java.util.List;

class SListViewAdapter extends RecyclerView.Adapter {
    private static final boolean DEBUG = false;
    private static final String TAG = "SListViewAdapter";

    public interface Updater {
        void onUpdate(View v);
    }

    public static final class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    private static void log(String msg) {
        if (DEBUG) {
            Log.i(TAG, msg);
        }
    }

    private final SListView mListView;
    private List<SListViewItem> mItemList;
    private SparseIntArray mLayoutResMap;

    private Updater mUpdater;
    /**
     * Holds the highest position animated so far; setAnimation only animates positions above it.
     */
    private int mLastAnimPosition = -1;
    private int mEnterAnim = 0;

    private int mLoopedCnt;

    private int mEmptyResId;
    private String mEmptyPhrase;
    private int mEmptyPhraseColor;
    private float mEmptyPhraseSize;

    private View.OnTouchListener mOnTouchListener = null;

    public SListViewAdapter(SListView listView, @DrawableRes int emptyResId, String emptyPhrase,
                            int emptyPhraseColor, float emptyPhraseSize) {
        mListView = listView;
        mEmptyResId = emptyResId;
        mEmptyPhrase = emptyPhrase;
        mEmptyPhraseColor = emptyPhraseColor;
        mEmptyPhraseSize = emptyPhraseSize;
        mLoopedCnt = 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
        log("onCreateViewHolder: viewType " + viewType);
        int layoutRes = 0;

        // -100 is the view type of the empty-list placeholder
        if (viewType == -100) {
            layoutRes = R.layout.slib_item_list_empty;
        } else if (mLayoutResMap != null) {
            // SparseIntArray returns 0 for a missing key, so an unmapped view type reaches the
            // exception below.
            layoutRes = mLayoutResMap.get(viewType);
        }
        if (layoutRes == 0) {
            log("onCreateViewHolder error.");
            throw new IllegalArgumentException(
                    "[onCreateViewHolder] UNKNOWN viewType. (" + viewType + ").");
        }

        LayoutInflater inflater = LayoutInflater.from(group.getContext());
        View view = inflater.inflate(layoutRes, group, false);

        // A zero size in the item layout means the cell should match the grid pitch. For example,
        // a vertical list 1080 px wide with 3 columns gives 360 px rows, i.e. square cells.
        if (viewType != -100) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            int gridNum = mListView.getGridNum();
            if (gridNum <= 0) {
                gridNum = 1;
            }
            if (mListView.isVertical()) {
                /* Note: a zero height is replaced by the grid cell size */
                if (lp.height == 0) {
                    lp.height = mListView.getWidth() / gridNum;
                    view.setLayoutParams(lp);
                }
            } else {
                /* Note: a zero width is replaced by the grid cell size */
                if (lp.width == 0) {
                    lp.width = mListView.getHeight() / gridNum;
                    view.setLayoutParams(lp);
                }
            }
        }

        return new ViewHolder(view);
    }

    private void setAnimation(View v, int position) {
        int resId;

        if (mEnterAnim == SListView.ENTER_ANIM_DISABLED) {
            return;
        }

        // In a looped list, positions are already folded. Once the last index has animated, no
        // folded position can exceed it, so later passes play no animation.
        if (position <= mLastAnimPosition) {
            return;
        }

        switch (mEnterAnim) {
            case SListView.ENTER_ANIM_EN_SLIDE_IN_BOTTOM:
                resId = R.anim.abc_slide_in_bottom;
                break;
            case SListView.ENTER_ANIM_EN_FADE_IN:
                resId = R.anim.abc_fade_in;
                break;
            default:
                return;
        }
        Animation animation = AnimationUtils.loadAnimation(mListView.getContext(), resId);
        v.startAnimation(animation);
        mLastAnimPosition = position;
    }

    private void setupEmptyItemView(View view) {
        if (view == null) {
            return;
        }

        ImageView iv = view.findViewById(R.id.slib_iv_list_empty);
        TextView tv = view.findViewById(R.id.slib_tv_list_empty);
        if (iv != null) {
            iv.setImageResource(mEmptyResId);
        }
        if (tv != null) {
            tv.setText(mEmptyPhrase);
            tv.setTextColor(mEmptyPhraseColor);
            // The stored size is in pixels and is converted with SScreen.pxToDp before
            // TextView.setTextSize.
            tv.setTextSize(SScreen.pxToDp(mEmptyPhraseSize));
        }
    }

    /**
     * A negative count gives Integer.MAX_VALUE, and a count above 1 gives size times count, e.g. 5
     * items looped 3 times give 15. A count of 0 or 1 gives the list size. An empty list gives 1
     * for the placeholder whatever the count.
     */
    @Override
    public int getItemCount() {
        if (mItemList == null) {
            // Replaces a null list with an empty one, so later calls such as onBindViewHolder find
            // a list.
            mItemList = new ArrayList<>();
        }
        if (mItemList.size() == 0) {
            return 1;
        }
        if (mLoopedCnt < 0) {
            return Integer.MAX_VALUE;
        }
        if (mLoopedCnt > 1) {
            return mItemList.size() * mLoopedCnt;
        }
        return mItemList.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (mItemList != null) {
            // Example: with 5 items, looped position 12 becomes index 2.
            if (isLooped() && mItemList.size() > 0) {
                position %= mItemList.size();
            }
            if (position < mItemList.size()) {
                return mItemList.get(position).ViewType;
            }
            // Reached only for an empty list at position 0, which is the placeholder row.
            if (position == 0) {
                return -100;
            }
            log("getItemViewType error");
            throw new IllegalArgumentException(
                    "[getItemViewType] position is out of bounds. (" + position + "/" + mItemList.size() + ").");
        }
        // With no list set, every position uses the default view type.
        return super.getItemViewType(position);
    }

    public void init(List<SListViewItem> list, SparseIntArray layoutResMap) {
        mItemList = list;
        mLayoutResMap = layoutResMap;
    }

    @SuppressWarnings("unused")
    public boolean isLooped() {
        // Any nonzero count counts as looped, including 1, where the modulo changes nothing.
        return mLoopedCnt != 0;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder((ViewHolder) holder, position);
    }

    @SuppressLint("ClickableViewAccessibility")
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (position == 0 && mItemList.size() == 0) {
            setupEmptyItemView(holder.itemView);
            return;
        }

        if (isLooped() && mItemList.size() > 0) {
            position %= mItemList.size();
        }
        if (position >= mItemList.size()) {
            throw new IllegalArgumentException(
                    "[onBindViewHolder] position is out of bounds. (" + position + "/" + mItemList.size() + ").");
        }
        // The item receives its folded index, not the adapter position.
        mItemList.get(position).position = position;
        View view = holder.itemView;

        // The lambda reads the listener when each event arrives, so a later setOnTouchListener
        // also applies to views that are already bound.
        view.setOnTouchListener((v, event) -> mOnTouchListener != null && mOnTouchListener.onTouch(v, event));

        mItemList.get(position).setupView(view);
        if (mUpdater != null) {
            // SListView's updater applies the current font size to registered views after the item
            // has set its own content.
            mUpdater.onUpdate(view);
        }
        setAnimation(holder.itemView, position);
    }

    public void setEnterAnim(int enterAnim) {
        mEnterAnim = enterAnim;
    }

    public void setItemList(List<SListViewItem> itemList) {
        mItemList = itemList;
    }

    public void setLoopedCnt(int loopedCnt) {
        mLoopedCnt = loopedCnt;
    }

    public void setOnTouchListener(View.OnTouchListener l) {
        mOnTouchListener = l;
    }

    public void setUpdater(Updater updater) {
        mUpdater = updater;
    }

    public void updateEmptyUi(int resId, String phrase, int color, float size) {
        mEmptyResId = resId;
        mEmptyPhrase = phrase;
        mEmptyPhraseColor = color;
        mEmptyPhraseSize = size;
    }
}
