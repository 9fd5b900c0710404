/*
 * Builds and posts status-bar notifications, and asks the user to turn notifications on. The
 * three-argument constructor makes a silent instance bound to SERVICE_NOTIFICATION_ID, and its
 * get() hands the built Notification back unposted. The five-argument constructor draws a fresh id
 * from a static counter and posts through send(). Both paths go through build(), which on Oreo and
 * later registers a channel named after the instance id before filling a NotificationCompat
 * builder. check() works on its own and uses a static flag so that only one permission prompt is
 * open at a time.
 */
package com.velsadex.slib.android;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.provider.Settings;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.info.SConfigsBase;
import com.velsadex.slib.widget.SPromptWindow;


public class SNotification {
    private static final String TAG = "SNotification";
    private static final boolean DEBUG = false;

    /**
     * Public and mutable; get() compares each instance id against its current value, so changing
     * it changes which instances may use get().
     */
    public static int SERVICE_NOTIFICATION_ID = 999;
    /**
     * Next id for the five-argument constructor: the first such instance takes 1000, the next
     * 1001, and so on.
     */
    private static int sId = 1000;

    private static final String DESC = "出自示例团队的提示";
    private final Context mContext;
    private final int mIconSmall;
    private final int mIconLarge;
    private final boolean mNeedRing;
    private final boolean mNeedVib;
    private final int mId;

    /**
     * Returns null when there is no context or no NotificationManager. The channel id is
     * "channel_" plus the instance id, such as "channel_1001", so each ring/vibration instance
     * owns its own channel, while all instances built with SERVICE_NOTIFICATION_ID share one.
     */
    private Notification build(String title, String content, RemoteViews contentView, Class<?> cls) {
        if (mContext == null) return null;

        Notification notification;
        NotificationManager manager;
        NotificationCompat.Builder builder;
        manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            Log.e(TAG, "系统不支持创建NotificationManager!");
            return null;
        }
        String channelid = "channel_" + mId;
        if (SBuild.isOreo()) {
            // Importance is high when ring or vibration is wanted, otherwise low. All settings
            // must be applied before createNotificationChannel, because the system ignores later
            // changes to sound, vibration or importance on a channel that already exists.
            NotificationChannel channel = new NotificationChannel(channelid, mContext.getString(R.string.slib_notification),
                    mNeedVib || mNeedRing ? NotificationManager.IMPORTANCE_HIGH : NotificationManager.IMPORTANCE_LOW);
            log("NotificationChannel:" + channelid);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            if (mNeedRing) channel.setSound(Settings.System.DEFAULT_NOTIFICATION_URI, Notification.AUDIO_ATTRIBUTES_DEFAULT);
            channel.setDescription(DESC);//描述
            channel.enableLights(mNeedVib || mNeedRing);//设置指示灯
            channel.setLightColor(Color.GREEN);
            channel.enableVibration(mNeedVib);
            if (mNeedVib) channel.setVibrationPattern(new long[]{100, 200, 100, 200, 100});
            manager.createNotificationChannel(channel);//(必需的)
            builder = new NotificationCompat.Builder(mContext, channelid);
        } else {
            // Before Oreo the channel id has no effect, and sound and vibration come from the
            // defaults flags instead.
            builder = new NotificationCompat.Builder(mContext, channelid);
            //按需选择默认的声音和震动
            int defaults;
            if (mNeedRing && mNeedVib) defaults = Notification.DEFAULT_ALL;
            else if (mNeedRing) defaults = Notification.DEFAULT_SOUND;
            else if (mNeedVib) defaults = Notification.DEFAULT_VIBRATE;
            else defaults = 0;
            // DEFAULT_ALL includes DEFAULT_LIGHTS, so the builder turns the lights on only when
            // both ring and vibration are on.
            builder.setDefaults(defaults);
        }
        //API Level 23: Icons used in system UI should be solid white on a transparent background. An icon from the application launcher icon shape is not valid here.
        //小图标(statusbar)
        builder.setSmallIcon(mIconSmall);

        //大图标
        Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), mIconLarge);
        // Below API 27 the builder scales an oversized large icon down to the compat maximum. If
        // the resource cannot be decoded, bmp is null and no large icon is set.
        builder.setLargeIcon(bmp);

        //设置提醒图标显示数字
        builder.setNumber(2);
        //设置优先级，高优先级的通知将提醒用户
        //PRIORITY_DEFAULT->IMPORTANCE_DEFAULT/3(Makes a sound. Appears in the shade.)
        //PRIORITY_HIGH->IMPORTANCE_HIGH/4(Makes a sound and appears as a heads-up notification.)
        //PRIORITY_LOW->IMPORTANCE_LOW/2(No sound. Appears in the shade.)
        builder.setPriority(Notification.PRIORITY_HIGH);

        builder.setContentTitle(title);
        builder.setContentText(content);
        //在状态栏显示的提示
        builder.setTicker(content);
        //点击后通知自动消失，且不常驻
        builder.setAutoCancel(true);
        builder.setOngoing(false);

        long when = System.currentTimeMillis();
        builder.setWhen(when);//通知时间为现在

        // Creates an explicit intent for an Activity in your app
        if (cls != null) {
            // Tapping opens an activity only when a class is given; the launch is tagged with
            // START_BY_NOTIFICATION_CLICK under EXTRA_START_ACTIVITY_WAY.
            Intent intent = new Intent();
            intent.setClass(mContext, cls);
            intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            intent.putExtra(SActivityBase.EXTRA_START_ACTIVITY_WAY, SActivityBase.START_BY_NOTIFICATION_CLICK);

            // On Marshmallow and later the PendingIntent is immutable, and older versions use
            // FLAG_UPDATE_CURRENT; request code 0 is passed on every call.
            int flag = SBuild.isMarshmallow() ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;
            PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, intent, flag);
            builder.setContentIntent(contentIntent);
        }
        // The custom view is applied once: through the builder on Nougat and later, or by
        // setContentView() writing the built notification's contentView field below Nougat.
        if (SBuild.isNougat() && contentView != null) builder.setContent(contentView);

        notification = builder.build();
        setContentView(notification, contentView);

        return notification;
    }

    private static void log(String msg) { if (DEBUG) Log.d(TAG, msg); }

    /**
     * Acts only below Nougat, covering the versions that build() skips for the builder path.
     */
    private void setContentView(Notification notification, RemoteViews contentView) {
        if (!SBuild.isNougat() && notification != null && contentView != null) notification.contentView = contentView;
    }

    /**
     * Silent instance that uses SERVICE_NOTIFICATION_ID, so such instances post under, and
     * replace, the same notification id and may use get().
     */
    public SNotification(Context context, int iconSmall, int iconLarge) {
        mContext = context;
        mIconSmall = iconSmall;
        mIconLarge = iconLarge;
        mNeedRing = false;
        mNeedVib = false;
        mId = SERVICE_NOTIFICATION_ID;
    }

    /**
     * Each call takes a new id from sId, so separate instances post separate notifications and, on
     * Oreo and later, get separate channels.
     */
    public SNotification(Context context, int iconSmall, int iconLarge, boolean ring, boolean vib) {
        mContext = context;
        mIconSmall = iconSmall;
        mIconLarge = iconLarge;
        mNeedRing = ring;
        mNeedVib = vib;
        mId = sId++;
    }

    /**
     * Removes every notification the app has posted, not only this instance's id.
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
     * Returns the notification without posting it, for callers that post it themselves; any
     * instance whose id differs from SERVICE_NOTIFICATION_ID gets null.
     */
    public Notification get(String title, String content, Class<?> cls, RemoteViews contentView) {
        if (mId != SERVICE_NOTIFICATION_ID) {
            log("Get:wrong permission");
            return null;
        }
        return build(title, content, contentView, cls);
    }

    /**
     * Posting again from the same instance reuses mId, so the new notification replaces the
     * earlier one instead of adding another.
     */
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
     * Set while a prompt from check() is open, and cleared when it closes, whichever button was
     * chosen.
     */
    private static boolean sAskingNotification = false;

    /**
     * A which of 1 calls SSysMenu.open, 2 stores that the question should not be asked again, and
     * any other value only clears the pending flag.
     */
    private static void onPromptResult(SActivityBase activity, int which) {
        if (which == 1) SSysMenu.open(activity);
        else if (which == 2) SConfigsBase.setShowNotificationPermissionQuestion(false);
        sAskingNotification = false;
    }

    /**
     * Returns true when a prompt is already pending or has just been opened. Returns false when
     * notifications are enabled or the user has opted out of the question. The prompt is
     * asynchronous, so true does not mean notifications are on.
     */
    public static boolean check(SActivityBase activity) {
        if (sAskingNotification) return true;

        final boolean enabled = NotificationManagerCompat.from(activity).areNotificationsEnabled();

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
