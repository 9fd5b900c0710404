/*
 * Shows a full preview of the media item held in the activity's shared view model, with confirm
 * and cancel buttons that slide in from the sides. onStart subscribes to the view model, and each
 * change or resume reloads the image through Glide and shows the buttons; tapping the preview
 * hides or shows them. Confirm hands over to the clip fragment when a clip shape is set, and
 * otherwise selects the current item and closes. Cancel clears the shared item, resets the current
 * position to -1 and closes.
 */
package com.velsadex.slib.activity.gallery;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.velsadex.slib.R;
import com.velsadex.slib.info.SMediaInfo;
import com.velsadex.slib.widget.SImageButton;
import com.velsadex.slib.widget.SSidePanelInterface;

public class SGalleryReviewFragment extends Fragment {
    private final static boolean DEBUG = false;
    private final static String TAG = SGalleryReviewFragment.class.getSimpleName();

    /**
     * Obtained from requireActivity(), so it is shared with the activity and its other fragments;
     * it stays null until onStart.
     */
    private SGalleryActivity.MediaInfoViewModel mViewModel;
    private SMediaInfo mMediaInfo;

    private ImageView mIvPhoto;
    private SImageButton mSibConfirm;
    private SImageButton mSibCancel;
    /**
     * True while both buttons are slid out of view; it is updated alongside every show and hide so
     * that toggling knows which way to go.
     */
    private boolean mConfirmButtonHid;

    private void update() {
        SGalleryActivity activity = (SGalleryActivity) getActivity();
        // update runs from onResume and from observer callbacks; without an activity there is no
        // Glide context and no target for the cast.
        if (activity == null) {
            return;
        }

        // A missing item yields a null uri, which is passed to Glide unchanged.
        Uri uri = (mMediaInfo == null) ? null : mMediaInfo.uri;
        log("uri: " + uri);

        Glide.with(activity).load(uri)
                .transform(new CenterCrop()).placeholder(R.drawable.xml_gal_preview_bg).into(mIvPhoto);

        //启动时，按钮是打开状态
        mConfirmButtonHid = false;
        mSibConfirm.show();
        mSibCancel.show();
    }

    /**
     * These static entry points let the dispatch listeners and the observer call into the
     * fragment; confirming needs no fragment instance because it only acts on the activity.
     */
    public static void onConfirmClick(SGalleryActivity activity, View view) {
        handleConfirm(activity, view);
    }

    public static void onCancelClick(SGalleryReviewFragment fragment, SGalleryActivity activity, View view) {
        fragment.handleCancel(activity, view);
    }

    public static void onMediaInfoChanged(SGalleryReviewFragment fragment, SMediaInfo info) {
        fragment.setMediaInfo(info);
    }

    public static void onPreviewClick(SGalleryReviewFragment fragment, View view) {
        fragment.toggleConfirmButtons(view);
    }

    //----------------------------------

    private void setMediaInfo(SMediaInfo info) {
        mMediaInfo = info;
        update();
    }

    private static void handleConfirm(SGalleryActivity galleryActivity, View view) {
        // CLIP_NONE means no cropping. Otherwise the clip fragment takes over and the item is not
        // selected here.
        if (galleryActivity.getClipShape() != SGalleryActivity.CLIP_NONE) { //需要裁剪
            galleryActivity.startFragment(SGalleryClipFragment.class);
            return;
        }
        // Without cropping, the current item is selected directly and then the review fragment is
        // closed.
        galleryActivity.selectCurItem();
        galleryActivity.finishCurFragment();
    }

    private void handleCancel(SGalleryActivity galleryActivity, View view) {
        // Clearing the shared item and setting the position to -1 leave nothing selected before
        // the fragment closes.
        mViewModel.setMediaInfo(null);
        galleryActivity.setCurPos(-1);
        galleryActivity.finishCurFragment();
    }

    private void toggleConfirmButtons(View view) {
        if (mConfirmButtonHid) {
            mConfirmButtonHid = false;
            mSibConfirm.show();
            mSibCancel.show();
        } else {
            mConfirmButtonHid = true;
            // Confirm slides toward the end edge and cancel toward the start edge, so each button
            // leaves by its own side.
            mSibConfirm.hide(SSidePanelInterface.HideDirection.END);
            mSibCancel.hide(SSidePanelInterface.HideDirection.START);
        }
    }
    //----------------------------------

    private static void log(String msg) {
        // DEBUG is a compile-time false, so this never logs, although callers still build the
        // message string.
        if (DEBUG) Log.d(TAG, msg);
    }

    private void setupViews(View root) {
        SGalleryActivity activity = (SGalleryActivity) getActivity();
        if (activity == null) {
            return;
        }
        mSibConfirm = root.findViewById(R.id.sib_confirm);
        // Kind 5 falls to the default branch of DispatchClickListener, which calls onConfirmClick.
        mSibConfirm.setOnClickListener(new DispatchClickListener(activity, 5));
        mSibCancel = root.findViewById(R.id.sib_cancel);
        // Kind 1 routes to onCancelClick with this fragment and the activity.
        mSibCancel.setOnClickListener(new DispatchPairClickListener(1, this, activity));
        mIvPhoto = root.findViewById(R.id.iv_img_preview);
        // Kind 1 of SwitchClickListener toggles the buttons through onPreviewClick.
        mIvPhoto.setOnClickListener(new SwitchClickListener(1, this));

        //启动时，按钮是关闭状态
        mConfirmButtonHid = true;
        // The buttons start hidden, but the update in onResume shows them again whenever an
        // activity is present.
        mSibConfirm.hide(SSidePanelInterface.HideDirection.END);
        mSibCancel.hide(SSidePanelInterface.HideDirection.START);
    }

    //----------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.slib_fragment_gallery_review, container,false);
        setupViews(rootView);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the preview from the item last stored and shows the buttons each time the
        // fragment resumes.
        update();
    }

    @Override
    public void onStart() {
        super.onStart();
        mViewModel = new ViewModelProvider(requireActivity()).get(SGalleryActivity.MediaInfoViewModel.class);
        // Observers already tied to this view's lifecycle owner are removed first, so a second
        // onStart on the same view does not attach a second observer.
        mViewModel.getMediaInfoData().removeObservers(getViewLifecycleOwner());
        // Kind 2 sends each change to onMediaInfoChanged, which stores the item and calls update;
        // LiveData also delivers its current value once the owner is active.
        mViewModel.getMediaInfoData().observe(getViewLifecycleOwner(), new DispatchObserver(2, this));
    }
}
