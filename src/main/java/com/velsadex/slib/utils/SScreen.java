/*
 * Static screen helpers that share measured state: load fills density, window size and status bar
 * height, and later calls read them. dp2Px, dpToPx and pxToDp return -1 until a load has set
 * density. setStatusBarView recomputes viewAreaHeight, and putAboveKeyboard compares the visible
 * frame against it to decide whether a keyboard is showing. Most window calls branch on SBuild
 * checks between the WindowInsetsController or WindowMetrics APIs and the deprecated system UI
 * flags and display methods. The fake navigation bar and cutout helpers size a placeholder view
 * once it is attached, and a global layout listener later trims that bar to the visible frame.
 */
package com.velsadex.slib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.view.inputmethod.InputMethodManager;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.android.SBuild;
import com.velsadex.slib.info.SAppInfo;

import java.util.Locale;

@SuppressWarnings("FieldCanBeLocal")
public class SScreen {
    private static final String TAG = "SScreen";
    private static final boolean DEBUG = false;

    /**
     * The value -1 marks density as not yet loaded; every converter checks for it before using the
     * value.
     */
    public static float density = -1;
    public static int screenHeight, screenWidth;
    public static int statusBarHeight;
    /**
     * Expected window height with no keyboard shown; load sets it to screenHeight, and
     * setStatusBarView may lower it by the status bar height.
     */
    private static int viewAreaHeight;
    private static final int STANDARD_STATUS_BAR_HEIGHT_IN_DP = 24;

    private static void log(String text) {
        if (DEBUG) Log.d(TAG, text);
    }

    /**
     * Rounds half up; at density 2.75, 24dp gives 24 * 2.75 + 0.5 = 66.5, which truncates to 66.
     */
    public static int dp2Px(float dp) {
        if (density < 0) return -1;
        return (int) (dp * density + 0.5f);
    }

    /**
     * Same conversion without rounding, so 24dp at density 2.75 stays 66.0.
     */
    public static float dpToPx(float dp) {
        if (density < 0) return -1;
        return dp * density;
    }

    /**
     * Also rejects a density of 0 so the division cannot produce Infinity.
     */
    public static float pxToDp(float px) {
        if (density <= 0) return -1;
        return px/density;
    }

    public static boolean isRTL() {
        int dir = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault());
        log("dir " + dir);
        boolean rtl = dir == View.LAYOUT_DIRECTION_RTL;
        log("isRtl TextUtils " + rtl);
        return rtl;
    }

    /**
     *
     * @param view one of your view on UI
     * @return cutout height in px
     */
    public static int getCutoutHeight(View view) {
        // Returns 0 below the Pie check, for a null view, or when the view has no root insets yet,
        // which is the case before it is attached; only the top safe inset is reported.
        int h = 0;
        if (SBuild.isPie()) {
            WindowInsets windowInsets = null;
            if (view != null) {
                windowInsets = view.getRootWindowInsets();
                log("getRootWindowInsets " + (windowInsets != null));
            }
            DisplayCutout displayCutout = null;
            if (windowInsets != null) {
                displayCutout = windowInsets.getDisplayCutout();
                log("getDisplayCutout " + (displayCutout != null));
            }
            if (displayCutout != null) {
                h = displayCutout.getSafeInsetTop();
                log("getSafeInsetTop -> h " + h);
            }
        }
        return h;
    }

    /**
     * Sets only density; the size fields keep their previous values.
     */
    public static void load(Context context) {
        if (context == null) return;
        Resources resources = context.getResources();
        density = resources.getDisplayMetrics().density;
    }

    /**
     * Fills all shared fields and resets viewAreaHeight to the full window height, so it
     * overwrites whatever setStatusBarView last set.
     */
    public static void load(SActivityBase activity) {
        if (activity == null) return;
        Resources resources = activity.getResources();
        density = resources.getDisplayMetrics().density;
        Point size = getWindowSize(activity);
        screenWidth = size.x;
        screenHeight = size.y;
        viewAreaHeight = screenHeight;
        statusBarHeight = (int) activity.getResources().getDimension(R.dimen.status_bar_height);
    }

    public static void closeSoftKeyboard(Activity activity) {
        if (activity == null) return;
        // peekDecorView does not create the decor view, so nothing is created here just to hide a
        // keyboard that cannot be open yet.
        View view = activity.getWindow().peekDecorView();
        if(view != null){
            InputMethodManager inputManager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @SuppressWarnings("deprecation")
    private static void _hideNavigationBar(SActivityBase activity) {
        if (hasNavigationBar(activity)) {
            View decorView = activity.getWindow().getDecorView();
            // Replaces all system UI visibility flags with the hide-navigation flag alone.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    private static int _getRealSizeY(SActivityBase activity) {
        Point point = new Point();
        // getRealSize includes the area under system bars, unlike getSize, which is what
        // hasNavigationBar relies on.
        getWindowDisplay(activity).getRealSize(point);
        return point.y;
    }

    /**
     * With no permanent menu key a bar is assumed. Otherwise the window height is compared with
     * the real height: with a 2340 real height and a 2208 window, they differ and a bar is
     * reported.
     */
    @SuppressWarnings("deprecation")
    public static boolean hasNavigationBar(SActivityBase activity) {
        if (!ViewConfiguration.get(activity).hasPermanentMenuKey()) {
            log("hasNavigationBar no PERM MENU");
            return true;
        }
        boolean hasMenuKey = ViewConfiguration.get(activity).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

        if (hasMenuKey || hasBackKey) {
            Point size = getWindowSize(activity);
            log("hasNavigationBar size.y: " + size.y);
            int realSizeY = getRealSizeY(activity);
            log("hasNavigationBar realSizeY: " + realSizeY);
            return realSizeY != size.y;
        } else {
            log("hasNavigationBar no MENU and BACK");
            return true;
        }
    }

    public static int getNavigationBarHeight(Context context) {
        log("getNavigationBarHeight IN");
        int navigationBarHeight = 0;
        // With gesture navigation on, the result is 0; otherwise the platform
        // "navigation_bar_height" dimen is read by name, and 0 is kept if that resource is
        // missing.
        if (!navigationGestureEnabled(context)) {
            Resources resources = context.getResources();
            int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            if (id > 0) {
                navigationBarHeight = resources.getDimensionPixelSize(id);
                log("getNavigationBarHeight " + navigationBarHeight);
            }
        }
        log("getNavigationBarHeight out " + navigationBarHeight);
        return navigationBarHeight;
    }

    public static String getNavigationGestureSetting() {
        String brandId = SAppInfo.getBrandId();
        log("brandId " + brandId);

        String navigationGestureSetting;
        // Chooses which global settings key stores the gesture navigation flag, from the device
        // brand id; unrecognised ids fall back to the default key.
        switch (brandId) {
            case "xm": {
                navigationGestureSetting = "force_fsg_nav_bar";
                break;
            }
            case "vv":
            case "op":
            case "1+":
                navigationGestureSetting = "navigation_gesture_on";
                break;
            default:
                navigationGestureSetting = "navigationbar_is_min";
        }
        return navigationGestureSetting;
    }

    public static boolean navigationGestureEnabled(Context context) {
        // A missing setting reads as 0, so gesture navigation is reported off.
        int val = Settings.Global.getInt(context.getContentResolver(), getNavigationGestureSetting(), 0);
        log("navigationGestureEnabled " + val);
        return val != 0;
    }

    private static Point getWindowSize(SActivityBase activity) {
        Point p = new Point();
        WindowManager wm = activity.getWindowManager();
        // Returns the app window bounds on the newer path and the default display size below it;
        // both exclude system decorations in the usual case.
        if (SBuild.isR()) {
            WindowMetrics windowMetrics = wm.getCurrentWindowMetrics();
            Rect rect = windowMetrics.getBounds();
            p.x = rect.width();
            p.y = rect.height();
        } else {
            wm.getDefaultDisplay().getSize(p);
        }
        return p;
    }

    private static Display getWindowDisplay(SActivityBase activity) {
        // Activity.getDisplay is used on the newer path because getDefaultDisplay is deprecated
        // there.
        if (SBuild.isR()) {
            return activity.getDisplay();
        } else {
            return activity.getWindowManager().getDefaultDisplay();
        }
    }

    private static int getRealSizeY(SActivityBase activity) {
        // On the newer path the real height is taken from the current window bounds.
        if (SBuild.isR()) {
            WindowMetrics windowMetrics = activity.getWindowManager().getCurrentWindowMetrics();
            return windowMetrics.getBounds().height();
        } else {
            return _getRealSizeY(activity);
        }
    }

    /**
     * Sets the view height to the navigation bar height, or to 0 when there is none. A nonzero
     * height also adds a layout listener that trims the view where it runs past the visible frame,
     * and that listener is removed when the view detaches.
     */
    private static void setNavigationBarView(SActivityBase activity, View view) {
        if (view == null || activity == null) return;
        int h = 0;
        boolean condition = hasNavigationBar(activity);
        if (condition) {
            h = getNavigationBarHeight(activity);
            log("getNavigationBarHeight: " + h);
        }
        log("setNavigationBarView-> h: " + h);
        // The view is made visible even when it ends up 0 high, so it still takes part in layout.
        view.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams lp;
        // Only a bar of real height gets the trimming listener, since a 0 high view can never
        // overrun the visible frame.
        if (h > 0) {
            startAmendNavBarHeight(activity, view);
            lp = view.getLayoutParams();
            lp.height = h;
        } else {
            lp = view.getLayoutParams();
            lp.height = 0;
        }
        view.setLayoutParams(lp);
    }

    /**
     * attach on window
     */
    public static void setupFakeNavigationBar(SActivityBase activity, int vid) {
        if (activity == null || vid == 0) return;
        View view = activity.findViewById(vid);
        log("setupFakeNavigationBar " + (view != null));
        if (view == null) return;
        // A view not yet attached cannot report insets or its window, so the same setup is also
        // run on each later attach.
        if (!view.isAttachedToWindow()) {
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    setNavigationBarView(activity, v);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {

                }
            });
        }
        // Runs right away as well, which covers a view that is already attached.
        setNavigationBarView(activity, view);
    }

    private static void startAmendNavBarHeight(SActivityBase activity, View view) {
        // On each global layout, compares the view's bottom edge with the visible window frame and
        // cuts the view's height to the part that is still on screen.
        final ViewTreeObserver.OnGlobalLayoutListener listener = () -> {
            Rect rect = new Rect();
            //获取root在窗体的可视区域
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            int intVisibleFrameHeight = rect.height();
            //获取到底部高度
            int intHeight = view.getHeight();
            //获取view到窗体的高度。
            int intViewToScreenTop = view.getTop();

            log("visibleFrameHeight " + intVisibleFrameHeight);
            log("top " + intViewToScreenTop);
            boolean update = false;
            int actualHeight = -1;
            if (intVisibleFrameHeight > 0
                    && intViewToScreenTop > 0
                    && intHeight > 0) {
                // Example: a frame 1900 high, a view at top 1850 and 126 high ends at 1976, past
                // 1900, so its height becomes 1900 - 1850 = 50.
                if (intViewToScreenTop < intVisibleFrameHeight &&
                        (intViewToScreenTop + intHeight) > intVisibleFrameHeight) {
                    //只显示部分
                    actualHeight = intVisibleFrameHeight - intViewToScreenTop;
                    update = true;
                }
                if (update && actualHeight >= 0) {
                    ViewGroup.LayoutParams lp = view.getLayoutParams();
                    lp.height = actualHeight;
                    view.setLayoutParams(lp);
                }
            }
        };
        // Registered on the decor view's observer, so it fires on every layout pass of the window,
        // not only on layouts of this view.
        activity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(listener);
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {

            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Removing the listener on detach stops it from resizing a view that left the
                // window; the attach listener then removes itself as well.
                activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(listener);
                v.removeOnAttachStateChangeListener(this);
            }
        });
    }

    public interface AboveKeyboardEventHander {
        void onKeyboardTurn(boolean keyboardShown);
    }

    /**
     * Last frame-height difference seen; only a change in it triggers the animation and the
     * callback.
     */
    private static int sLastDiff = 0;

    public static void putAboveKeyboard(Activity activity, View requestFocusView, AboveKeyboardEventHander handler) {
        if (activity == null) return;
        // Reset so that a first layout with no keyboard (diff 0) raises no event.
        sLastDiff = 0;
        final View rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect r = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
            log("r.top " + r.top);
            log("r.bottom " + r.bottom);
            log("viewAreaHeight " + viewAreaHeight);
            // Example: with viewAreaHeight 2000 and a visible frame of 1100, diff is 900, which is
            // more than 2000 / 6 = 333, so the keyboard counts as shown and the view moves up 900
            // px at once.
            int diff = viewAreaHeight - (r.bottom - r.top);
            if ( diff != sLastDiff) {
                sLastDiff = diff;
                log("diff " + diff);
                // The one-sixth threshold keeps small changes in frame height from counting as a
                // keyboard.
                boolean showing = diff > viewAreaHeight / 6;
                log("showing " + showing);
                if (requestFocusView != null) {
                    ViewPropertyAnimator animator;
                    if (showing) {
                        log("-diff " + (-diff));
                        animator = requestFocusView.animate().translationY(-diff).setDuration(0);
                    } else {
                        // Returning to 0 uses the animator's default duration, while the upward
                        // move above is immediate.
                        animator = requestFocusView.animate().translationY(0);
                    }
                    animator.start();
                }
                if (handler != null) handler.onKeyboardTurn(showing);
            }
        });
    }

    @SuppressWarnings("deprecation")
    private static void _setTranslucentStatusBar(Activity activity) {
        Window window = activity.getWindow();
        // Color 0 is fully transparent, so the translucent flag alone decides how the bar is
        // drawn.
        window.setStatusBarColor(0);
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    @SuppressWarnings("deprecation")
    private static void _setFullscreen(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        // Immersive with both bars hidden, and layout flags that let content extend under where
        // the bars were.
        int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        decorView.setSystemUiVisibility(uiOptions);
    }

    @SuppressWarnings("deprecation")
    private static void _setStatusBarLightTheme(Activity activity, boolean light) {
        // The light status bar flag only exists from Marshmallow, so nothing is done on earlier
        // releases.
        if (!SBuild.isMarshmallow()) return;
        View decorView = activity.getWindow().getDecorView();
        // Reads the current flags first so that only the light status bar bit changes.
        int systemUiVisibility = decorView.getSystemUiVisibility();
        if (light) {
            systemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            systemUiVisibility &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        activity.getWindow().getDecorView().setSystemUiVisibility(systemUiVisibility);
    }

    public static void setTranslucentStatusBar(Activity activity) {
        if (activity == null) return;
        if (SBuild.isR()) {
            // The newer path only clears the status bar colour and sets no translucent flag.
            activity.getWindow().setStatusBarColor(0);
        } else {
            _setTranslucentStatusBar(activity);
        }
    }

    public static void setFullscreen(Activity activity) {
        if (activity == null) return;
        if (SBuild.isR()) {
            WindowInsetsController windowInsetsController = activity.getWindow().getDecorView().getWindowInsetsController();
            // The controller can be null, for example before the window is set up; then nothing
            // changes.
            if (windowInsetsController == null) return;
            windowInsetsController.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
            // Hidden bars come back temporarily when the user swipes from a screen edge.
            windowInsetsController.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        } else {
            _setFullscreen(activity);
        }
    }

    public static void setStatusBarLightTheme(Activity activity, boolean light) {
        if (activity == null) return;
        if (SBuild.isR()) {
            WindowInsetsController windowInsetsController = activity.getWindow().getDecorView().getWindowInsetsController();
            if (windowInsetsController == null) return;
            // The mask limits the change to the light status bar appearance and leaves other
            // appearance bits as they are.
            windowInsetsController.setSystemBarsAppearance(
                    light ? WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS : 0,
                    WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
        } else {
            _setStatusBarLightTheme(activity, light);
        }
    }

    /**
     * attach on window
     */
    public static void supportFixForCutout(SActivityBase activity, int vid) {
        if (activity == null || vid == 0) return;
        View view = activity.findViewById(vid);
        log("supportFixForCutout " + (view != null));
        if (view == null) return;
        // As with the fake navigation bar, sizing waits for attach, because cutout insets are only
        // available on an attached view.
        if (!view.isAttachedToWindow()) {
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    setStatusBarView(v);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {

                }
            });
        }
        setStatusBarView(view);
    }

    public static Resources getDefFontResources(Context context, Resources resources) {
        final Configuration configuration = new Configuration();
        final Configuration res = new Configuration(resources.getConfiguration());
        // setToDefaults gives the default font scale, which is copied onto the current
        // configuration; the returned Resources therefore ignore the user's font size setting
        // while keeping locale, density and the rest.
        configuration.setToDefaults();
        res.fontScale = configuration.fontScale;
        return context.createConfigurationContext(res).getResources();
    }

    private static void setStatusBarView(View view) {
        if (view == null) return;
        int h = getCutoutHeight(view);
        // Without a cutout, the view gets the standard 24dp height: at density 3 that is 72 px,
        // and viewAreaHeight becomes screenHeight - 72; with a cutout the view matches the cutout
        // height and viewAreaHeight stays the full height.
        if (h <= 0) {
            h = dp2Px(STANDARD_STATUS_BAR_HEIGHT_IN_DP);
            viewAreaHeight = screenHeight - h;
        } else {
            viewAreaHeight = screenHeight;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.height = h;
        view.setLayoutParams(lp);
    }

    public static void hideNavigationBar(SActivityBase activity) {
        if (activity == null) return;
        // Only the navigation bar is hidden here, and nothing is done when the controller is null.
        if (SBuild.isR()) {
            View decorView = activity.getWindow().getDecorView();
            WindowInsetsController windowInsetsController = decorView.getWindowInsetsController();
            if (null == windowInsetsController) return;
            windowInsetsController.hide(WindowInsets.Type.navigationBars());
        } else {
            _hideNavigationBar(activity);
        }
    }
}
