/*
 * Shows one picked image in a clip frame and saves the clipped result under a private image path
 * ending in .png, then hands that path to the gallery activity. onStart subscribes to the
 * activity-scoped MediaInfoViewModel, so each new item goes through setMediaInfo to update. update
 * decodes the item's uri and sets up the frame with the shape, ratio and radius the activity
 * supplies, and onResume runs it again. The confirm and cancel buttons start hidden, are shown
 * only after a successful decode, and a tap on the frame toggles them. A null mMediaInfo makes
 * confirm do nothing.
 */
package com.velsadex.slib.activity.gallery;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.InputStream;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.velsadex.slib.R;
import com.velsadex.slib.info.SMediaInfo;
import com.velsadex.slib.utils.SFileManager;
import com.velsadex.slib.widget.SClipFrame;
import com.velsadex.slib.widget.SImageButton;
import com.velsadex.slib.widget.SSidePanelInterface;

public class SGalleryClipFragment extends Fragment {
    private static final boolean DEBUG = false;
    private static final String TAG = "SGalleryClipFragment";

    private SClipFrame mScfClip;
    private SImageButton mSibConfirm, mSibCancel;

    private SMediaInfo mMediaInfo;
    /**
     * True while the confirm and cancel buttons are hidden. setupViews sets it, update sets it
     * from the decode outcome, and toggleButtonVisibility flips it.
     */
    private boolean mConfirmButtonHid;

    /**
     * The file name is the media name, then the activity's clip suffix, then ".png". For example,
     * "IMG_1" with suffix "_c" gives "IMG_1_c.png". The save result is only logged, and
     * activity.confirm receives the path whatever res holds.
     */
    void confirmClip(SGalleryActivity activity, View view) {
        if (mMediaInfo == null) {
            return;
        }

        Bitmap interBitmap = mScfClip.getBitmap();
        String fileName = mMediaInfo.name;
        log("fileName " + fileName);

        String filePath = SFileManager.getPrivateImagePath(activity, fileName + activity.getClipSuffix() + ".png");
        log("filePath " + filePath);

        int res = SFileManager.saveImageFile(filePath, interBitmap, 90, true);
        log("saveImageFile res " + res);

        activity.confirm(filePath);
    }

    /**
     * Runs from the observer registered in onStart with the view lifecycle owner, so it fires
     * while the view and mScfClip exist.
     */
    void setMediaInfo(SMediaInfo mediaInfo) {
        mMediaInfo = mediaInfo;

        update();
    }

    /**
     * Each tap turns the frame a further 90 degrees. The null check covers calls made before
     * setupViews has found the frame.
     */
    void doRotate(View view) {
        if (mScfClip != null) {
            mScfClip.rotate(90.0f);
        }
    }

    /**
     * Hiding slides confirm toward the END side and cancel toward the START side, and show brings
     * both back.
     */
    void toggleButtonVisibility(View view) {
        if (mConfirmButtonHid) {
            mConfirmButtonHid = false;
            mSibConfirm.show();
            mSibCancel.show();
        } else {
            mConfirmButtonHid = true;
            mSibConfirm.hide(SSidePanelInterface.HideDirection.END);
            mSibCancel.hide(SSidePanelInterface.HideDirection.START);
        }
    }

    private static void log(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }

    private void setupViews(View root) {
        // If the fragment is not attached, nothing is wired and the view fields stay null.
        final SGalleryActivity activity = (SGalleryActivity) getActivity();
        if (activity == null) {
            return;
        }

        mSibConfirm = root.findViewById(R.id.sib_confirm);
        mSibConfirm.setOnClickListener(view -> confirmClip(activity, view));

        mSibCancel = root.findViewById(R.id.sib_cancel);
        mSibCancel.setOnClickListener(view -> activity.startFragment(SGalleryReviewFragment.class));

        root.findViewById(R.id.sib_rotate).setOnClickListener(this::doRotate);

        mScfClip = root.findViewById(R.id.scf_img_clip);
        mScfClip.setOnClickListener(this::toggleButtonVisibility);

        // The buttons start hidden until update has put a decoded bitmap in the frame, so confirm
        // cannot be tapped on an empty frame.
        mConfirmButtonHid = true;
        mSibConfirm.hide(SSidePanelInterface.HideDirection.END);
        mSibCancel.hide(SSidePanelInterface.HideDirection.START);
    }

    private void update() {
        SGalleryActivity activity = (SGalleryActivity) getActivity();
        if (activity == null || mMediaInfo == null) {
            return;
        }

        // The frame gets height over width as its ratio: W 4 and H 3 give 0.75.
        int shape = activity.getClipShape();
        float ratioW = activity.getClipW();
        float ratioH = activity.getClipH();
        float ratioR = activity.getClipR();

        // A failed open or decode is logged, hides the buttons and drops the item, so confirm does
        // nothing. The clip frame keeps its earlier state.
        try (InputStream in = activity.getContentResolver().openInputStream(mMediaInfo.uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new Exception("decode failed");
            }
            mScfClip.setup(bitmap, shape, ratioH/ratioW, ratioR);
        } catch (Exception e) {
            log("Exception: " + e);
            mMediaInfo = null;
            mConfirmButtonHid = true;
            mSibConfirm.hide(SSidePanelInterface.HideDirection.END);
            mSibCancel.hide(SSidePanelInterface.HideDirection.START);
            return;
        }

        // The note view is looked up in the activity's hierarchy, not in this fragment's root, and
        // is left untouched when the note is null.
        String note = activity.getClipNote();
        if (note != null) {
            TextView tvNote = activity.findViewById(R.id.tv_note);
            tvNote.setText(note);
        }

        mConfirmButtonHid = false;
        mSibConfirm.show();
        mSibCancel.show();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.slib_fragment_gallery_clip, container, false);

        setupViews(root);

        return root;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Decodes the current item again and re-runs frame setup each time the fragment resumes.
     */
    @Override
    public void onResume() {
        super.onResume();

        update();
    }

    @Override
    public void onStart() {
        super.onStart();

        // removeObservers runs first so that a repeated onStart does not stack a second observer
        // on the same owner.
        ViewModelProvider provider = new ViewModelProvider(requireActivity());
        SGalleryActivity.MediaInfoViewModel model = provider.get(SGalleryActivity.MediaInfoViewModel.class);
        model.getMediaInfoData().removeObservers(getViewLifecycleOwner());
        model.getMediaInfoData().observe(getViewLifecycleOwner(), this::setMediaInfo);
    }
}
