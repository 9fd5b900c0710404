/*
 * An overlay LinearLayout menu with up to four image options, each configured from XML attributes
 * or setters, where a resource id of 0 means the option is absent. Child views are inflated at
 * construction, but wiring them up waits until the view has a nonzero width, driven by a
 * layout-change listener. open and close flip mOpened right away and run a scale animation on each
 * present option. The exit animation's end hides the view and reports onClosed to the
 * EventHandler. mAnimPlaying and mAnimatorSet are shared by both animations and by release, and
 * option clicks are dropped while an animation runs.
 */
package com.velsadex.slib.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velsadex.slib.R;

import java.util.ArrayList;
import java.util.Collection;

public class SMaskedOptionMenu extends LinearLayout {
    private static final boolean DEBUG = false;
    private static final String TAG = "SMaskedOptionMenu";

    /**
     * Drawable resource ids for the options and background; 0 hides an option and its paired view
     * and leaves it out of both animations.
     */
    private int mOpt1ResId;
    private int mOpt2ResId;
    private int mOpt3ResId;
    private int mOpt4ResId;
    private int mBgResId;

    /**
     * Logical open state, set when an animation starts rather than when it ends.
     */
    private boolean mOpened;
    private boolean mAnimPlaying;
    private AnimatorSet mAnimatorSet;
    private EventHandler mEventHandler;
    /**
     * True while setupViews is still waiting for a layout pass with nonzero width.
     */
    private boolean mLayoutPending;

    public interface EventHandler {
        void onClick(int optIndex);
        void onClosed();
    }

    public SMaskedOptionMenu(Context context) {
        this(context, null, 0);
    }

    public SMaskedOptionMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SMaskedOptionMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The attributes are read before init because init may call setupViews, which needs these
        // ids.
        initStyleable(context, attrs);

        init();
    }

    public SMaskedOptionMenu(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initStyleable(context, attrs);

        init();
    }

    private void init() {
        inflate(getContext(), R.layout.slib_lay_masked_opt_menu, this);
        mAnimPlaying = false;
        // When the view has not yet been measured, setup is left to handleLayoutChange.
        if (getWidth() > 0) {
            mLayoutPending = false;
            setupViews();
        } else {
            mLayoutPending = true;
        }

        // mOpened is still false here, so this only sets GONE without animating, and the menu
        // starts hidden.
        close();
        addOnLayoutChangeListener(this::handleLayoutChange);
    }

    private void initStyleable(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SMaskedOptionMenu);
        mOpt1ResId = ta.getResourceId(R.styleable.SMaskedOptionMenu_srcOpt1, 0);
        mOpt2ResId = ta.getResourceId(R.styleable.SMaskedOptionMenu_srcOpt2, 0);
        mOpt3ResId = ta.getResourceId(R.styleable.SMaskedOptionMenu_srcOpt3, 0);
        mOpt4ResId = ta.getResourceId(R.styleable.SMaskedOptionMenu_srcOpt4, 0);
        mBgResId = ta.getResourceId(R.styleable.SMaskedOptionMenu_srcBg, 0);
        ta.recycle();
    }

    void handleOptionClick(int optIndex, View view) {
        if (!mAnimPlaying) {
            onOptClick(optIndex);
        }
    }

    public void handleCloseClick(View view) {
        close();
    }

    void handleLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Runs setupViews once; after mLayoutPending is cleared, later layout changes do nothing
        // here.
        if (mLayoutPending && getWidth() > 0) {
            mLayoutPending = false;
            setupViews();
        }
    }

    private void setupViews() {
        if (mBgResId != 0) {
            setBackgroundResource(mBgResId);
        } else {
            // Fallback colour used when no srcBg resource was given.
            setBackgroundColor(0x66000000);
        }
        setOptImageView(R.id.slib_mom_sib_opt1, R.id.slib_mom_v_opt1, mOpt1ResId, 0);
        setOptImageView(R.id.slib_mom_sib_opt2, R.id.slib_mom_v_opt2, mOpt2ResId, 1);
        setOptImageView(R.id.slib_mom_sib_opt3, R.id.slib_mom_v_opt3, mOpt3ResId, 2);
        setOptImageView(R.id.slib_mom_sib_opt4, R.id.slib_mom_v_opt4, mOpt4ResId, 3);
        // Tapping the root layout, outside the option buttons, closes the menu.
        View v = findViewById(R.id.slib_lay_masked_opt_menu);
        v.setOnClickListener(this::handleCloseClick);
    }

    /**
     * The option image and its paired view are shown or hidden together; the click lambda captures
     * optIndex, 0 to 3, which is passed to EventHandler.onClick.
     */
    private void setOptImageView(int optViewId, int pairedViewId, int resId, int optIndex) {
        ImageView sib = findViewById(optViewId);
        View pairedView = findViewById(pairedViewId);
        if (resId != 0) {
            sib.setVisibility(VISIBLE);
            pairedView.setVisibility(VISIBLE);
            sib.setImageResource(resId);
            sib.setOnClickListener(view -> handleOptionClick(optIndex, view));
        } else {
            sib.setVisibility(GONE);
            pairedView.setVisibility(GONE);
        }
    }

    public void open() {
        // VISIBLE is set even when already open, but the enter animation runs only on a
        // closed-to-open transition.
        setVisibility(VISIBLE);
        if (mOpened) {
            return;
        }
        mOpened = true;
        playEnterAnim();
    }

    public void close() {
        // Closing an already closed menu hides it at once and does not fire onClosed; otherwise
        // onClosed fires when the exit animation ends.
        if (!mOpened) {
            setVisibility(GONE);
            return;
        }
        mOpened = false;
        playExitAnim();
    }

    private void playEnterAnim() {
        // Listeners are removed before cancel, because cancel runs onAnimationEnd; otherwise an
        // interrupted exit animation would hide the view and fire onClosed just as the menu
        // reopens.
        if (mAnimatorSet != null) {
            mAnimatorSet.removeAllListeners();
            mAnimatorSet.cancel();
            mAnimatorSet = null;
        }
        mAnimPlaying = true;
        mAnimatorSet = new AnimatorSet();
        ArrayList<Animator> animators = new ArrayList<>();
        setupAnim(R.id.slib_mom_sib_opt1, mOpt1ResId, 0.1f, 1f, animators);
        setupAnim(R.id.slib_mom_sib_opt2, mOpt2ResId, 0.1f, 1f, animators);
        setupAnim(R.id.slib_mom_sib_opt3, mOpt3ResId, 0.1f, 1f, animators);
        setupAnim(R.id.slib_mom_sib_opt4, mOpt4ResId, 0.1f, 1f, animators);
        // A tension of 2.2 makes each option grow past full size before settling; the exit
        // animation uses a milder 1.5.
        mAnimatorSet.setInterpolator(new OvershootInterpolator(2.2f));
        mAnimatorSet.setDuration(300);
        mAnimatorSet.removeAllListeners();
        mAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                mAnimPlaying = false;
                mAnimatorSet = null;
            }
        });
        // All scale animators start together; with no options configured the list is empty and
        // only the end listener does any work.
        mAnimatorSet.playTogether(animators);
        mAnimatorSet.start();
    }

    private void playExitAnim() {
        if (mAnimatorSet != null) {
            // Listeners are kept here, so cancelling an enter animation runs its end listener at
            // once, clearing mAnimPlaying and mAnimatorSet just before they are set again below.
            mAnimatorSet.cancel();
            mAnimatorSet = null;
        }
        mAnimPlaying = true;
        mAnimatorSet = new AnimatorSet();
        ArrayList<Animator> animators = new ArrayList<>();
        setupAnim(R.id.slib_mom_sib_opt1, mOpt1ResId, 1f, 0.1f, animators);
        setupAnim(R.id.slib_mom_sib_opt2, mOpt2ResId, 1f, 0.1f, animators);
        setupAnim(R.id.slib_mom_sib_opt3, mOpt3ResId, 1f, 0.1f, animators);
        setupAnim(R.id.slib_mom_sib_opt4, mOpt4ResId, 1f, 0.1f, animators);
        mAnimatorSet.setInterpolator(new OvershootInterpolator(1.5f));
        mAnimatorSet.setDuration(300);
        mAnimatorSet.removeAllListeners();
        mAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // The view is hidden only after the shrink finishes, so the options stay visible
                // while they scale down.
                setVisibility(GONE);
                mAnimPlaying = false;
                mAnimatorSet = null;
                if (mEventHandler != null) {
                    mEventHandler.onClosed();
                }
            }
        });
        mAnimatorSet.playTogether(animators);
        mAnimatorSet.start();
    }

    /**
     * Adds a scaleX and a scaleY animator for each present option; for example, three configured
     * options give six animators, each running from start to end, such as 0.1 to 1 when opening.
     */
    private void setupAnim(int optViewId, int resId, float start, float end, Collection<Animator> animators) {
        if (resId == 0) {
            return;
        }
        View v = findViewById(optViewId);
        if (v == null) {
            return;
        }
        ObjectAnimator oa = new ObjectAnimator();
        oa.setTarget(v);
        oa.setPropertyName("scaleX");
        oa.setFloatValues(start, end);
        animators.add(oa);
        oa = new ObjectAnimator();
        oa.setTarget(v);
        oa.setPropertyName("scaleY");
        oa.setFloatValues(start, end);
        animators.add(oa);
    }

    /**
     * Reports the clicked option's index only when a handler is set; the menu stays open.
     */
    private void onOptClick(int optIndex) {
        if (mEventHandler != null) {
            mEventHandler.onClick(optIndex);
        }
    }

    private static void log(String info) {
    }

    public boolean opened() {
        return mOpened;
    }

    public void setSrcOpt1(int resId) {
        // Unlike setBgResId, the option setters update their views right away.
        mOpt1ResId = resId;
        setOptImageView(R.id.slib_mom_sib_opt1, R.id.slib_mom_v_opt1, mOpt1ResId, 0);
    }

    public void setSrcOpt2(int resId) {
        mOpt2ResId = resId;
        setOptImageView(R.id.slib_mom_sib_opt2, R.id.slib_mom_v_opt2, mOpt2ResId, 1);
    }

    public void setSrcOpt3(int resId) {
        mOpt3ResId = resId;
        setOptImageView(R.id.slib_mom_sib_opt3, R.id.slib_mom_v_opt3, mOpt3ResId, 2);
    }

    public void setSrcOpt4(int resId) {
        mOpt4ResId = resId;
        setOptImageView(R.id.slib_mom_sib_opt4, R.id.slib_mom_v_opt4, mOpt4ResId, 3);
    }

    public void setBgResId(int bgResId) {
        // Only stored; setupViews reads it, so it applies only if set before the views are first
        // set up.
        mBgResId = bgResId;
    }

    public void setEventHandler(EventHandler eventHandler) {
        this.mEventHandler = eventHandler;
    }

    public void release() {
        // Resets state without animating; cancel still runs the set's end listener, so an exit
        // animation in progress reports onClosed here.
        setVisibility(GONE);
        mOpened = false;
        mAnimPlaying = false;
        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
            mAnimatorSet = null;
        }
    }
}
