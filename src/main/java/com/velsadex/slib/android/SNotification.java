package com.velsadex.slib.android;

import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.widget.RemoteViews;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.info.SConfigsBase;
import com.velsadex.slib.widget.SPromptWindow;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import compat.NotificationCompatBuilder;
import compat.NotificationManagerWrapper;

/**
 * Builds and posts notifications with fixed icons and ring/vibration choices. The three-argument
 * constructor uses SERVICE_NOTIFICATION_ID, and only such an instance is served by get(). Every
 * other instance takes the next id from 1000 up, used both as notify id and in its channel id.
 */
public class SNotification {
    private static final String TAG = "SNotification";
    private static final boolean DEBUG = false;

    public static int SERVICE_NOTIFICATION_ID = 999;
    private static int sId = 1000;

    private static final String DESC = "出自示例团队的提示";
    private final Context mContext;
    private final int mIconSmall;
    private final int mIconLarge;
    private final boolean mNeedRing;
    private final boolean mNeedVib;
    private final int mId;

    /**
     * Returns null when there is no context or no NotificationManager. On Oreo and later the
     * channel carries sound, vibration and lights; below Oreo the same choices go into the
     * notification defaults.
     */
    private Notification build(String title, String content, RemoteViews contentView, Class<?> cls) {
        if (mContext == null) return null;

        Notification notification;
        NotificationManager manager;
        NotificationCompatBuilder mBuilder;
        manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            Log.e(TAG, "系统不支持创建NotificationManager!");
            return null;
        }
        // The service instance gets "channel_999", the others "channel_1000", "channel_1001" and
        // so on. Once a channel id exists, later creation calls keep its original importance and
        // sound, so a different setting combination needs a different instance id.
        String channelid = "channel_" + mId;
        if (SBuild.isOreo()) {
            // Importance is HIGH when ring or vibration is wanted, otherwise LOW.
            NotificationChannel channel = new NotificationChannel(channelid, mContext.getString(R.string.slib_notification),
                    mNeedVib || mNeedRing ? NotificationManager.IMPORTANCE_HIGH : NotificationManager.IMPORTANCE_LOW);
            log("NotificationChannel:" + channelid);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            if (mNeedRing) channel.setSound(Settings.System.DEFAULT_NOTIFICATION_URI, Notification.AUDIO_ATTRIBUTES_DEFAULT);
            channel.setDescription(DESC);//描述
            channel.enableLights(mNeedVib || mNeedRing);//设置指示灯
            channel.setLightColor(Color.GREEN);
            channel.enableVibration(mNeedVib);
            // Pattern: wait 100 ms, vibrate 200, wait 100, vibrate 200, wait 100.
            if (mNeedVib) channel.setVibrationPattern(new long[]{100, 200, 100, 200, 100});
            manager.createNotificationChannel(channel);//(必需的)
            mBuilder = new NotificationCompatBuilder(mContext, channelid);
        } else {
            mBuilder = new NotificationCompatBuilder(mContext, channelid);
            //按需选择默认的声音和震动
            int defaults;
            if (mNeedRing && mNeedVib) defaults = Notification.DEFAULT_ALL;
            else if (mNeedRing) defaults = Notification.DEFAULT_SOUND;
            else if (mNeedVib) defaults = Notification.DEFAULT_VIBRATE;
            else defaults = 0;
            // DEFAULT_ALL includes DEFAULT_LIGHTS, so the light flag below is set only when both
            // ring and vibration are on.
            mBuilder.notification.defaults = defaults;
            //使用默认闪灯时打开指示灯
            if ((defaults & Notification.DEFAULT_LIGHTS) != 0) {
                mBuilder.notification.flags |= Notification.FLAG_SHOW_LIGHTS;
            }
        }
        //API Level 23: Icons used in system UI should be solid white on a transparent background. An icon from the application launcher icon shape is not valid here.
        //小图标(statusbar)
        mBuilder.notification.icon = mIconSmall;

        //大图标
        Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), mIconLarge);
        // Below API 27 an oversized large icon is scaled down to the compat maximum, keeping its
        // aspect ratio; Math.max(1, ...) keeps a zero-sized bitmap from dividing by zero. Example:
        // a 128x64 bitmap with a 64x64 limit gets scale min(0.5, 1.0) = 0.5 and becomes 64x32.
        if (bmp != null && Build.VERSION.SDK_INT < 27) {
            Resources res = mBuilder.context.getResources();
            int width = res.getDimensionPixelSize(R.dimen.compat_notification_large_icon_max_width);
            int height = res.getDimensionPixelSize(R.dimen.compat_notification_large_icon_max_height);
            if (bmp.getWidth() > width || bmp.getHeight() > height) {
                final double scale = Math.min(width / (double) Math.max(1, bmp.getWidth()),
                        height / (double) Math.max(1, bmp.getHeight()));
                bmp = Bitmap.createScaledBitmap(bmp, (int) Math.ceil(bmp.getWidth() * scale),
                        (int) Math.ceil(bmp.getHeight() * scale), true);
            }
        }
        // If the resource cannot be decoded, bmp is null and no large icon is set.
        mBuilder.largeIcon = bmp;

        //设置提醒图标显示数字
        mBuilder.number = 2;
        //设置优先级，高优先级的通知将提醒用户
        //PRIORITY_DEFAULT->IMPORTANCE_DEFAULT/3(Makes a sound. Appears in the shade.)
        //PRIORITY_HIGH->IMPORTANCE_HIGH/4(Makes a sound and appears as a heads-up notification.)
        //PRIORITY_LOW->IMPORTANCE_LOW/2(No sound. Appears in the shade.)
        mBuilder.priority = Notification.PRIORITY_HIGH;

        mBuilder.contentTitle = NotificationCompatBuilder.limitLength(title);
        mBuilder.contentText = NotificationCompatBuilder.limitLength(content);
        //在状态栏显示的提示
        mBuilder.notification.tickerText = NotificationCompatBuilder.limitLength(content);
        //点击后通知自动消失，且不常驻
        mBuilder.setFlag(Notification.FLAG_AUTO_CANCEL, true);
        mBuilder.setFlag(Notification.FLAG_ONGOING_EVENT, false);

        long when = System.currentTimeMillis();
        mBuilder.notification.when = when;//通知时间为现在

        // Creates an explicit intent for an Activity in your app
        if (cls != null) {
            Intent intent = new Intent();
            intent.setClass(mContext, cls);
            intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            intent.putExtra("EXTRA_START_ACTIVITY_WAY", "START_BY_NOTIFICATION_CLICK");

            // Request code 0 is shared by all notifications, so intents to the same class that
            // differ only in extras resolve to one PendingIntent.
            int flag = SBuild.isMarshmallow() ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;
            PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, intent, flag);
            mBuilder.contentIntent = contentIntent;
        }
        // From Nougat the custom view goes through the builder; older versions get it assigned
        // after build() in setContentView, so that call must stay after build().
        if (SBuild.isNougat() && contentView != null) mBuilder.contentView = contentView;

        notification = mBuilder.build();
        setContentView(notification, contentView);

        return notification;
    }

    private static void log(String msg) { if (DEBUG) Log.d(TAG, msg); }

    private void setContentView(Notification notification, RemoteViews contentView) {
        if (!SBuild.isNougat() && notification != null && contentView != null) notification.contentView = contentView;
    }

    public SNotification(Context context, int iconSmall, int iconLarge) {
        mContext = context;
        mIconSmall = iconSmall;
        mIconLarge = iconLarge;
        mNeedRing = false;
        mNeedVib = false;
        mId = SERVICE_NOTIFICATION_ID;
    }

    public SNotification(Context context, int iconSmall, int iconLarge, boolean ring, boolean vib) {
        mContext = context;
        mIconSmall = iconSmall;
        mIconLarge = iconLarge;
        mNeedRing = ring;
        mNeedVib = vib;
        mId = sId++;
    }

    /**
     * cancelAll removes every notification this app has posted, not only the one with mId.
     */
    public void cancel() {
        if (mContext == null) return;

        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            Log.e(TAG, "系统不支持创建NotificationManager!");
            return;
        }
        manager.cancelAll();
    }

    /**
     * Only the service instance gets a notification back; any other instance receives null.
     */
    public Notification get(String title, String content, Class<?> cls, RemoteViews contentView) {
        if (mId != SERVICE_NOTIFICATION_ID) {
            log("Get:wrong permission");
            return null;
        }
        return build(title, content, contentView, cls);
    }

    public void send(String title, String content, RemoteViews contentView, Class<?> cls) {
        if (mContext == null) return;

        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            Log.e(TAG, "系统不支持创建NotificationManager!");
            return;
        }

        Notification notification = build(title, content, contentView, cls);
        if (notification != null) manager.notify(mId, notification);
    }

    public void send(String title, String content, Class<?> cls) { send(title, content, null, cls); }
    public void send(String title, String content) { send(title, content, null); }

    public static void onPromptClosed(SActivityBase activity, int which) { onPromptResult(activity, which); }

    /**
     * Set while the permission prompt is open, so repeated check() calls do not stack prompts;
     * cleared when it closes.
     */
    private static boolean sAskingNotification = false;

    /**
     * which 1 hands off to SSysMenu.open, which 2 stops future prompts; every value clears the
     * asking state.
     */
    private static void onPromptResult(SActivityBase activity, int which) {
        if (which == 1) SSysMenu.open(activity);
        else if (which == 2) SConfigsBase.setShowNotificationPermissionQuestion(false);
        sAskingNotification = false;
    }

    /**
     * Returns true when a prompt is open or was just opened, false when notifications are enabled
     * or the user turned the question off.
     */
    public static boolean check(SActivityBase activity) {
        if (sAskingNotification) return true;

        boolean enabled = true;
        final NotificationManagerWrapper notificationManagerWrapper = new NotificationManagerWrapper(activity);
        // areNotificationsEnabled needs API 24; below it the app-op check is reached by
        // reflection.
        if (Build.VERSION.SDK_INT < 24) {
            AppOpsManager mAppOps = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = activity.getApplicationInfo();
            String pkg = activity.getApplicationContext().getPackageName();
            int uid = appInfo.uid;
            // Any reflection failure leaves enabled true, so no prompt is shown.
            try {
                Class<?> appOpsClass = Class.forName(AppOpsManager.class.getName());
                Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
                Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
                int value = (int)opPostNotificationValue.get(Integer.class);
                enabled = ((int)checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
            } catch (ClassNotFoundException e) {
            } catch (NoSuchMethodException e) {
            } catch (NoSuchFieldException e) {
            } catch (InvocationTargetException e) {
            } catch (IllegalAccessException e) {
            } catch (RuntimeException e) {
            }
        } else enabled = notificationManagerWrapper.notificationManager.areNotificationsEnabled();

        if (!enabled && SConfigsBase.needShowNotificationPermissionQuestion()) {
            SPromptWindow prompt = new SPromptWindow(activity);
            prompt.setupButtons(activity.getString(R.string.slib_enable_now), 0,
                    activity.getString(R.string.slib_do_not_bother), 1);
            prompt.setOnWindowClosed(which -> onPromptClosed(activity, which));
            prompt.open(0, activity.getString(R.string.slib_notification_require_msg), null);
            sAskingNotification = true;
            return true;
        }
        return false;
    }
}
