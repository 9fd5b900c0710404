/*
 * Keeps app-wide settings in one private SharedPreferences file and exposes each one through a
 * static getter and setter pair. The file is named after the app's package and is opened once by
 * load, which must run before any other method. Every key is the name of a BASE_CFG constant. Each
 * getter returns a fixed default when its key was never written. Each setter writes through an
 * editor and commits with apply. A few helpers map stored indexes to resource ids or build a
 * random backup code that is saved as it is made.
 */
package com.velsadex.slib.info;

import android.content.Context;
import android.content.SharedPreferences;

import com.velsadex.slib.R;

import java.security.SecureRandom;
import java.util.Random;

/**
 * Every member is static, so all callers share the same preferences handle and stored values.
 * Being abstract, the class cannot be instantiated directly.
 */
public abstract class SConfigsBase {
    private static final String TAG = SConfigsBase.class.getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * The key for each setting is the constant's name, obtained through the default enum toString.
     * Renaming a constant changes its key, so values already saved under the old name are no
     * longer read. Reordering or adding constants does not affect stored data.
     */
    public enum BASE_CFG {
        INITIATE_TIME,
        DEVICE_ID,
        LAST_SHOW_AD_TIME,
        ALREADY_SCORED,
        SCORE_CHECK_COUNT,
        GUIDE_STEP_ID,
        NOTIFICATION_ON,
        NOTIFY_WAYS,
        TONE,
        SHOW_NOTIFICATION_PERMISSION_QUES,
        PASSWORD_PROTECTION,
        PASSWORD,
        SYNCHRONIZATION,
        FOREGROUND_NOTIFY_ENABLE,
        FONT_SIZE,
        USER_ACC_ID,
        USER_ACC_TOKEN,
        USER_ACC_SI_TYPE,
        USER_ACC_SI_ID,
        USER_ACC_SI_TOKEN,
        USER_ACC_SI_NAME,
        USER_ACC_SI_GENDER,
        USER_ACC_SI_AVATAR,
        USER_ACC_UNAME,
        USER_ACC_EMAIL,
        USER_ACC_PHONE,
        USER_ACC_GENDER,
        USER_ACC_BIRTHDAY,
        USER_ACC_SIGNATURE,
        USER_ACC_AVATAR,
        USER_ACC_SCODE,
        USER_ACC_ASSETS_JSON,
        SERVER_FLAGS,
        LAST_QUERY_STAT_TIME,
        PARAMS_LAST_SYNC_TIMESTAMP,
        PARAMS_LAST_SYNC_VERSION,
        DISCOVERY_LAST_TIMESTAMP,
        NOTIFICATION_WINDOW_ON,
        LAST_ASK_AD_PERMISSION_DEPOCH,
        LAST_ASK_SET_PERMISSION_DEPOCH,
        WELCOME_POLICY_DLG_SHOWN,
        PRIVACY_POLICY_TIMESTAMP,
        SERVER_PRIVACY_TIMESTAMP,
        TOADY_MY_BG_URI,
        TODAY_MY_BG_CLIP,
        IN_TODAY_MODE,
        FAQ_CHECK_TIMESTAMP,
        AUTH_WORK_CHECK_TIMESTAMP,
        COPY_PICS,
        LAST_BACKUP_CODE,
        LAST_SHOW_QRCODE_DEPOCH,
        LAST_SHOW_SPLASH_TIME,
        LAST_CHECKED_PROMOTION_ID,
        LAST_SHOW_PMT_DLG_DEPOCH,
        AD_DLG_DO_NOT_ASK,
        AD_DLG_SHOWN,
        STORAGE_PERMISSION_ASKED,
        LOCATION_PERMISSION_ASKED,
        ACCOUNT_CKIN_TIMESTAMP,
        ACCOUNT_LOGIN_TIMESTAMP,
        PMT_ID,
        PMT_PKG,
        PMT_NAME,
        PMT_LOGO,
        PMT_BRIEF,
        PMT_SCORE,
        PMT_PROMOTION,
        OPEN_AD_SHOW_TIMESTAMP,
        POP_AD_SHOW_TIMESTAMP,
        ACT_AD_SHOW_TIMESTAMP,
        MEMBER_PRICES_JSON,
        PASSWORD_VIBRATION_ON,
        LIGHTING_ON,
    }

    /**
     * These flash mode codes are not read or written by any method here. They are only shared
     * constants for callers.
     */
    public static final int FLASH_OFF = 0;
    public static final int FLASH_ON = 1;
    public static final int FLASH_TORCH = 2;
    public static final int FLASH_AUTO = 3;
    public static final int FLASH_RED_EYE = 4;

    /**
     * These are the values meant for setFontSize and returned by getFontSize, which defaults to
     * FONT_SIZE_NORMAL (1). The setter does not check the range, so any int can be stored.
     */
    public static final int FONT_SIZE_SMALL = 0;
    public static final int FONT_SIZE_NORMAL = 1;
    public static final int FONT_SIZE_LARGE = 2;
    public static final int FONT_SIZE_MAX = 3;
    
    /**
     * These are the values for setNotifyWays. getNotifyWays defaults to NOTIFY_VIB_SOUND (3), and
     * getNotifyWayName maps each value to a string resource.
     */
    public static final int NOTIFY_SILENCE = 0;
    public static final int NOTIFY_VIB = 1;
    public static final int NOTIFY_SOUND = 2;
    public static final int NOTIFY_VIB_SOUND = 3;

    /**
     * These are the values for setSynchronization. Nothing checks the range, and
     * getSynchronization defaults to SYNCHRONIZATION_OFF.
     */
    public static final int SYNCHRONIZATION_OFF = 0;
    public static final int SYNCHRONIZATION_ON_WIFI_ONLY = 1;
    public static final int SYNCHRONIZATION_ON_WIFI_DATA = 2;

    /**
     * These bounds are not enforced by setPassword, which stores any string as given.
     */
    public static final int PASSWORD_LEN_MIN = 1;
    public static final int PASSWORD_LEN_MAX = 6;

    /**
     * This stays null until load runs. Any getter or setter called before that throws a
     * NullPointerException on sSp. It is public and non-final, so other code can also replace it.
     */
    public static SharedPreferences sSp;

    /**
     * This only opens the file the first time. Later calls keep the existing handle and ignore
     * their context. The file name is the app's package name, and MODE_PRIVATE restricts it to
     * this app's uid.
     */
    public static void load(Context context) {
        if (sSp == null) sSp = context.getSharedPreferences(
                context.getApplicationInfo().packageName, Context.MODE_PRIVATE);
    }

    // TOOL --------------------------------------------------------------------------------------
    private static void log(String s) {}

    // GENERAL -----------------------------------------------------------------------------------

    // INITIATE_TIME
    public static void setInitiateTime(int time) {
        // All setters follow this pattern. apply updates the in-memory map at once, so a following
        // get sees the new value, and writes to disk in the background. A crash right after the
        // call can therefore lose the write.
        SharedPreferences.Editor editor = sSp.edit();
        editor.putInt(BASE_CFG.INITIATE_TIME.toString(), time);
        editor.apply();
    }
    public static int getInitiateTime() {
        // A stored 0 cannot be told apart from a missing key, because 0 is also the default.
        return sSp.getInt(BASE_CFG.INITIATE_TIME.toString(), 0);
    }

    // DEVICE_ID
    public static void setDeviceId(int id) {
        // Stored as an int under DEVICE_ID. The default when unset is 0.
        SharedPreferences.Editor editor = sSp.edit();
        editor.putInt(BASE_CFG.DEVICE_ID.toString(), id);
        editor.apply();
    }
    public static int getDeviceId() {
        return sSp.getInt(BASE_CFG.DEVICE_ID.toString(), 0);
    }

    // LAST_SHOW_AD_TIME
    public static void setLastShowAdTime(int epochTs) {
        // The parameter name marks this as an epoch timestamp held in an int. The getter returns 0
        // until the first call.
        SharedPreferences.Editor editor = sSp.edit();
        editor.putInt(BASE_CFG.LAST_SHOW_AD_TIME.toString(), epochTs);
        editor.apply();
    }
    public static int getLastShowAdTime() {
        return sSp.getInt(BASE_CFG.LAST_SHOW_AD_TIME.toString(), 0);
    }

    // ALREADY_SCORED
    public static void setAlreadyScored(boolean scored) {
        // Paired with SCORE_CHECK_COUNT below. This class does not link the two values in any way.
        SharedPreferences.Editor editor = sSp.edit();
        editor.putBoolean(BASE_CFG.ALREADY_SCORED.toString(), scored);
        editor.apply();
    }
    public static boolean isAlreadyScored() {
        // The default is false, so the flag reads as unset until setAlreadyScored(true) has been
        // applied.
        return sSp.getBoolean(BASE_CFG.ALREADY_SCORED.toString(), false);
    }

    // SCORE_CHECK_COUNT
    public static void setScoreCheckCount(int count) {
        // The count is stored exactly as given. There is no increment helper, so a caller must
        // read, add and write it back, and two callers doing this at once can lose an update.
        SharedPreferences.Editor editor = sSp.edit();
        editor.putInt(BASE_CFG.SCORE_CHECK_COUNT.toString(), count);
        editor.apply();
    }
    public static int getScoreCheckCount() {
        return sSp.getInt(BASE_CFG.SCORE_CHECK_COUNT.toString(), 0);
    }

    // GUIDE_STEP_ID
    public static void setGuideStepId(int id) {
        // An int with a default of 0. Its meaning is left to the callers.
        SharedPreferences.Editor editor = sSp.edit();
        editor.putInt(BASE_CFG.GUIDE_STEP_ID.toString(), id);
        editor.apply();
    }
    public static int getGuideStepId() {
        return sSp.getInt(BASE_CFG.GUIDE_STEP_ID.toString(), 0);
    }

    // NOTIFICATION SETTINGS ---------------------------------------------------------------------

    // NOTIFICATION_ON
    public static void setNotificationOn(boolean needNotification) {
        // The parameter name describes the stored value: whether notifications are wanted.
        SharedPreferences.Editor editor = sSp.edit();
        editor.putBoolean(BASE_CFG.NOTIFICATION_ON.toString(), needNotification);
        editor.apply();
    }
    public static boolean isNotificationOn() {
        // Notifications count as on until a caller explicitly stores false.
        return sSp.getBoolean(BASE_CFG.NOTIFICATION_ON.toString(), true);
    }

    // NOTIFY_WAYS
    public static void setNotifyWays(int ways) {
        // Any int is stored as given. Values outside the NOTIFY_ constants still get a name,
        // through the default branch of getNotifyWayName.
        SharedPreferences.Editor editor = sSp.edit();
        editor.putInt(BASE_CFG.NOTIFY_WAYS.toString(), ways);
        editor.apply();
    }
    public static int getNotifyWays() {
        return sSp.getInt(BASE_CFG.NOTIFY_WAYS.toString(), NOTIFY_VIB_SOUND);
    }
    /**
     * Returns a string resource id rather than text. NOTIFY_VIB_SOUND and any unknown value, for
     * example 7 or -1, both fall through to the vibrate-and-sound label.
     */
    public static int getNotifyWayName(int ways) {
        switch (ways) {
            case NOTIFY_SILENCE: return R.string.slib_notification_silence;
            case NOTIFY_VIB: return R.string.slib_notification_vib;
            case NOTIFY_SOUND: return R.string.slib_notification_sound;
            default: return R.string.slib_notification_vib_and_sound;
        }
    }

    // TONE
    private static final int[] TONE_ID = {
            2,
            0,
            1,
            3,
            -1 /* system tone */
    };
    /**
     * TONE_NAME runs in parallel with TONE_ID, so index i in one array matches index i in the
     * other. Both hold five entries and must stay the same length, because getToneName checks its
     * bounds against TONE_ID.length. The stored TONE setting is an index into these arrays, not a
     * tone id.
     */
    private static final int[] TONE_NAME = {
            R.string.slib_tone_klik,
            R.string.slib_tone_guru,
            R.string.slib_tone_ding,
            R.string.slib_tone_fresh,
            R.string.slib_system
    };
    /**
     * Converts a stored index to its tone id. Any out-of-range index falls back to slot 0. For
     * example, getToneId(9) returns TONE_ID[0], which is 2, and index 4 returns -1, marked in the
     * array as the system tone.
     */
    public static int getToneId(int tone) {
        return TONE_ID[(tone < 0 || tone >= TONE_ID.length) ? 0 : tone];
    }
    /**
     * Uses the same clamp as getToneId, so the name and id chosen for a given index always come
     * from the same slot.
     */
    public static int getToneName(int tone) {
        return TONE_NAME[(tone < 0 || tone >= TONE_ID.length) ? 0 : tone];
    }
    /**
     * Returns the array field itself, not a copy. Writing into the result changes the id mapping
     * for every later call.
     */
    public static int[] getToneIdArray() { return TONE_ID; }
    public static void setTone(int tone) {
        // Unlike the getters, the setter rejects an index outside 0..4 instead of clamping it. A
        // bad value therefore never reaches storage through this method.
        if (tone < 0 || tone >= TONE_ID.length) throw new IllegalArgumentException("Illegal tone value! (" + tone + ")");
        SharedPreferences.Editor editor = sSp.edit();
        editor.putInt(BASE_CFG.TONE.toString(), tone);
        editor.apply();
    }
    public static int getTone() {
        // Returns the raw index, which defaults to 0. Pass it to getToneId or getToneName to get
        // the id or name.
        return sSp.getInt(BASE_CFG.TONE.toString(), 0);
    }

    // show notification permission question
    public static void setShowNotificationPermissionQuestion(boolean should) {
        // The default for this flag is true, so the question counts as pending until a caller
        // stores false.
        SharedPreferences.Editor editor = sSp.edit();
        editor.putBoolean(BASE_CFG.SHOW_NOTIFICATION_PERMISSION_QUES.toString(), should);
        editor.apply();
    }
    public static boolean needShowNotificationPermissionQuestion() {
        return sSp.getBoolean(BASE_CFG.SHOW_NOTIFICATION_PERMISSION_QUES.toString(), true);
    }

    // whether foreground notification is enabled
    public static void setForegroundNotifyEnabled(final boolean enabled) {
        // This flag defaults to false, unlike most other notification flags here, which default to
        // true.
        SharedPreferences.Editor editor = sSp.edit();
        editor.putBoolean(BASE_CFG.FOREGROUND_NOTIFY_ENABLE.toString(), enabled);
        editor.apply();
    }
    public static boolean isForegroundNotifyEnabled() {
        return sSp.getBoolean(BASE_CFG.FOREGROUND_NOTIFY_ENABLE.toString(), false);
    }

    // PASSWORD PROTECTION SETTINGS
    // PASSWORD_PROTECTION
    public static void setPasswordProtection(boolean needPassword, boolean byForce) {
        // The flag is written first, then the password is cleared in a second, separate apply.
        // Clearing happens only when protection is turned off and byForce is true. Turning it off
        // without force keeps the old password, so re-enabling protection later brings it back.
        SharedPreferences.Editor editor = sSp.edit();
        editor.putBoolean(BASE_CFG.PASSWORD_PROTECTION.toString(), needPassword);
        editor.apply();
        // setPassword("") stores an empty string rather than removing the key. getPassword then
        // returns "" either way.
        if (!needPassword && byForce) setPassword("");
    }
    public static boolean needPasswordProtection() {
        return sSp.getBoolean(BASE_CFG.PASSWORD_PROTECTION.toString(), false);
    }

    // PASSWORD
    public static void setPassword(String password) {
        // The string is stored exactly as given. No length check against PASSWORD_LEN_MIN or
        // PASSWORD_LEN_MAX and no transformation happens here.
        SharedPreferences.Editor editor = sSp.edit();
        editor.putString(BASE_CFG.PASSWORD.toString(), password);
        editor.apply();
    }
    public static String getPassword() {
        // Returns "" both when no password was ever set and after a forced clear.
        return sSp.getString(BASE_CFG.PASSWORD.toString(), "");
    }

    // PASSWORD_VIBRATION_ON
    public static void setPasswordVibrationOn(boolean isOn) {
        // The default is true, so vibration on password entry counts as on until explicitly
        // disabled.
        SharedPreferences.Editor editor = sSp.edit();
        editor.putBoolean(BASE_CFG.PASSWORD_VIBRATION_ON.toString(), isOn);
        editor.apply();
    }
    public static boolean isPasswordVibrationOn() {
        return sSp.getBoolean(BASE_CFG.PASSWORD_VIBRATION_ON.toString(), true);
    }

    // LIGHTING_ON
    public static void setLightingOn(boolean isOn) {
        // The default is false.
        SharedPreferences.Editor editor = sSp.edit();
        editor.putBoolean(BASE_CFG.LIGHTING_ON.toString(), isOn);
        editor.apply();
    }
    public static boolean isLightingOn() {
        return sSp.getBoolean(BASE_CFG.LIGHTING_ON.toString(), false);
    }

    // SYNCHRONIZATION
    public static void setSynchronization(int way) {
        // Accepts any int. The SYNCHRONIZATION_ constants are the intended values.
        SharedPreferences.Editor editor = sSp.edit();
        editor.putInt(BASE_CFG.SYNCHRONIZATION.toString(), way);
        editor.apply();
    }
    public static int getSynchronization() {
        return sSp.getInt(BASE_CFG.SYNCHRONIZATION.toString(), SYNCHRONIZATION_OFF);
    }

    // FONT_SIZE
    public static void setFontSize(final int fontSize) {
        // Accepts any int. The FONT_SIZE_ constants define the range 0..3.
        SharedPreferences.Editor editor = sSp.edit();
        editor.putInt(BASE_CFG.FONT_SIZE.toString(), fontSize);
        editor.apply();
    }
    public static int getFontSize() {
        return sSp.getInt(BASE_CFG.FONT_SIZE.toString(), FONT_SIZE_NORMAL);
    }

    // USER ACCOUNT SETTINGS ---------------------------------------------------------------------

    // USER_ACC_ID
    public static void setUserAccId(final long id) {
        // This is the only setting stored as a long. It must be read with getLong, because
        // SharedPreferences throws ClassCastException if a key's stored type does not match the
        // getter.
        SharedPreferences.Editor editor = sSp.edit();
        editor.putLong(BASE_CFG.USER_ACC_ID.toString(), id);
        editor.apply();
    }
    public static long getUserAccId() {
        // 0 is returned both for an unset id and for an id that was stored as 0.
        return sSp.getLong(BASE_CFG.USER_ACC_ID.toString(), 0);
    }

    // USER_ACC_TOKEN
    public static void setUserAccToken(final String token) {
        // Like every string setting here, the token is written as given. A null argument leads
        // getString to return the "" default afterwards.
        SharedPreferences.Editor editor = sSp.edit();
        editor.putString(BASE_CFG.USER_ACC_TOKEN.toString(), token);
        editor.apply();
    }
    public static String getUserAccToken() {
        return sSp.getString(BASE_CFG.USER_ACC_TOKEN.toString(), "");
    }

    // USER_ACC_SI_TYPE
    public static void setUserAccSiType(final String siType) {
        // The USER_ACC_SI_ keys form one group: type, id, token, name, gender and avatar. Each is
        // written in its own apply, so a set of related updates is not atomic.
        SharedPreferences.Editor editor = sSp.edit();
        editor.putString(BASE_CFG.USER_ACC_SI_TYPE.toString(), siType);
        editor.apply();
    }
    public static String getUserAccSiType() {
        return sSp.getString(BASE_CFG.USER_ACC_SI_TYPE.toString(), "");
    }

    // USER_ACC_SI_ID
    public static void setUserAccSiId(final String siId) {
        SharedPreferences.Editor editor = sSp.edit();
        editor.putString(BASE_CFG.USER_ACC_SI_ID.toString(), siId);
        editor.apply();
    }
    public static String getUserAccSiId() {
        return sSp.getString(BASE_CFG.USER_ACC_SI_ID.toString(), "");
    }

    // USER_ACC_SI_TOKEN
    public static void setUserAccSiToken(final String siToken) {
        SharedPreferences.Editor editor = sSp.edit();
        editor.putString(BASE_CFG.USER_ACC_SI_TOKEN.toString(), siToken);
        editor.apply();
    }
    public static String getUserAccSiToken() {
        return sSp.getString(BASE_CFG.USER_ACC_SI_TOKEN.toString(), "");
    }

    // USER_ACC_SI_NAME
    public static void setUserAccSiName(final String name) {
        SharedPreferences.Editor editor = sSp.edit();
        editor.putString(BASE_CFG.USER_ACC_SI_NAME.toString(), name);
        editor.apply();
    }
    public static String getUserAccSiName() {
        return sSp.getString(BASE_CFG.USER_ACC_SI_NAME.toString(), "");
    }

    // USER_ACC_SI_GENDER
    public static void setUserAccSiGender(final int gender) {
        // The gender is stored as an int code, separate from USER_ACC_GENDER. Both default to 0.
        SharedPreferences.Editor editor = sSp.edit();
        editor.putInt(BASE_CFG.USER_ACC_SI_GENDER.toString(), gender);
        editor.apply();
    }
    public static int getUserAccSiGender() {
        return sSp.getInt(BASE_CFG.USER_ACC_SI_GENDER.toString(), 0);
    }

    // USER_ACC_SI_AVATAR
    public static void setUserAccSiAvatar(final String avatar) {
        SharedPreferences.Editor editor = sSp.edit();
        editor.putString(BASE_CFG.USER_ACC_SI_AVATAR.toString(), avatar);
        editor.apply();
    }
    public static String getUserAccSiAvatar() {
        return sSp.getString(BASE_CFG.USER_ACC_SI_AVATAR.toString(), "");
    }

    // USER_ACC_UNAME
    public static void setUserAccUname(final String name) {
        // The USER_ACC_ keys without SI form a second profile group, independent of the SI group
        // above.
        SharedPreferences.Editor editor = sSp.edit();
        editor.putString(BASE_CFG.USER_ACC_UNAME.toString(), name);
        editor.apply();
    }
    public static String getUserAccUname() {
        return sSp.getString(BASE_CFG.USER_ACC_UNAME.toString(), "");
    }

    // USER_ACC_EMAIL
    public static void setUserAccEmail(final String email) {
        SharedPreferences.Editor editor = sSp.edit();
        editor.putString(BASE_CFG.USER_ACC_EMAIL.toString(), email);
        editor.apply();
    }
    public static String getUserAccEmail() {
        return sSp.getString(BASE_CFG.USER_ACC_EMAIL.toString(), "");
    }

    // USER_ACC_PHONE
    public static void setUserAccPhone(final String phone) {
        SharedPreferences.Editor editor = sSp.edit();
        editor.putString(BASE_CFG.USER_ACC_PHONE.toString(), phone);
        editor.apply();
    }
    public static String getUserAccPhone() {
        return sSp.getString(BASE_CFG.USER_ACC_PHONE.toString(), "");
    }

    // USER_ACC_GENDER
    public static void setUserAccGender(final int gender) {
        SharedPreferences.Editor editor = sSp.edit();
        editor.putInt(BASE_CFG.USER_ACC_GENDER.toString(), gender);
        editor.apply();
    }
    public static int getUserAccGender() {
        return sSp.getInt(BASE_CFG.USER_ACC_GENDER.toString(), 0);
    }

    // USER_ACC_BIRTHDAY
    public static void setUserAccBirthday(final int birthday) {
        // The birthday is kept as a single int. Its encoding is decided by the callers.
        SharedPreferences.Editor editor = sSp.edit();
        editor.putInt(BASE_CFG.USER_ACC_BIRTHDAY.toString(), birthday);
        editor.apply();
    }
    public static int getUserAccBirthday() {
        return sSp.getInt(BASE_CFG.USER_ACC_BIRTHDAY.toString(), 0);
    }

    // USER_ACC_SIGNATURE
    public static void setUserAccSignature(final String signature) {
        SharedPreferences.Editor editor = sSp.edit();
        editor.putString(BASE_CFG.USER_ACC_SIGNATURE.toString(), signature);
        editor.apply();
    }
    public static String getUserAccSignature() {
        return sSp.getString(BASE_CFG.USER_ACC_SIGNATURE.toString(), "");
    }

    // USER_ACC_AVATAR
    public static void setUserAccAvatar(final String userAvatar) {
        SharedPreferences.Editor editor = sSp.edit();
        editor.putString(BASE_CFG.USER_ACC_AVATAR.toString(), userAvatar);
        editor.apply();
    }
    public static String getUserAccAvatar() {
        return sSp.getString(BASE_CFG.USER_ACC_AVATAR.toString(), "");
    }

    // USER_ACC_SCODE
    public static void setUserAccScode(final String userScode) {
        // A plain string with a default of "".
        SharedPreferences.Editor editor = sSp.edit();
        editor.putString(BASE_CFG.USER_ACC_SCODE.toString(), userScode);
        editor.apply();
    }
    public static String getUserAccScode() {
        return sSp.getString(BASE_CFG.USER_ACC_SCODE.toString(), "");
    }

    // USER_ACC_ASSETS_JSON
    public static void setUserAccAssetsJson(final String userAssetsJson) {
        // Stored as a raw JSON string. No parsing or validation happens on write.
        SharedPreferences.Editor editor = sSp.edit();
        editor.putString(BASE_CFG.USER_ACC_ASSETS_JSON.toString(), userAssetsJson);
        editor.apply();
    }
    public static String getUserAccAssetsJson() {
        // Defaults to "[]" rather than "", so a caller that parses the result as a JSON array gets
        // an empty array before anything is saved.
        return sSp.getString(BASE_CFG.USER_ACC_ASSETS_JSON.toString(), "[]");
    }

    // SERVER_FLAGS
    public static void setServerFlags(final String flags) {
        // An opaque string with a default of "". Interpreting it is left to the caller.
        SharedPreferences.Editor editor = sSp.edit();
        editor.putString(BASE_CFG.SERVER_FLAGS.toString(), flags);
        editor.apply();
    }
    public static String getServerFlags() {
        return sSp.getString(BASE_CFG.SERVER_FLAGS.toString(), "");
    }

    // LAST_QUERY_STAT_TIME
    public static void setLastQueryStatTime(final int time) {
        // An int timestamp. The default of 0 means it was never recorded.
        SharedPreferences.Editor editor = sSp.edit();
        editor.putInt(BASE_CFG.LAST_QUERY_STAT_TIME.toString(), time);
        editor.apply();
    }
    public static int getLastQueryStatTime() {
        return sSp.getInt(BASE_CFG.LAST_QUERY_STAT_TIME.toString(), 0);
    }

    // PARAMS_LAST_SYNC_TIMESTAMP
    public static void setParamsLastSyncTimestamp(final int timestamp) {
        // Paired with PARAMS_LAST_SYNC_VERSION. The two are written by separate calls and separate
        // applies.
        SharedPreferences.Editor editor = sSp.edit();
        editor.putInt(BASE_CFG.PARAMS_LAST_SYNC_TIMESTAMP.toString(), timestamp);
        editor.apply();
    }
    public static int getParamsLastSyncTimestamp() {
        return sSp.getInt(BASE_CFG.PARAMS_LAST_SYNC_TIMESTAMP.toString(), 0);
    }

    // PARAMS_LAST_SYNC_VERSION
    public static void setParamsLastSyncVersion(final String version) {
        // The version is kept as a string with a default of "".
        SharedPreferences.Editor editor = sSp.edit();
        editor.putString(BASE_CFG.PARAMS_LAST_SYNC_VERSION.toString(), version);
        editor.apply();
    }
    public static String getParamsLastSyncVersion() {
        return sSp.getString(BASE_CFG.PARAMS_LAST_SYNC_VERSION.toString(), "");
    }

    // DISCOVERY_LAST_TIMESTAMP
    public static void setDiscoveryLastTimestamp(final int timestamp) {
        // An int timestamp with a default of 0.
        SharedPreferences.Editor editor = sSp.edit();
        editor.putInt(BASE_CFG.DISCOVERY_LAST_TIMESTAMP.toString(), timestamp);
        editor.apply();
    }
    public static int getDiscoveryLastTimestamp() {
        return sSp.getInt(BASE_CFG.DISCOVERY_LAST_TIMESTAMP.toString(), 0);
    }

    /**
     * This default is used only while NOTIFICATION_WINDOW_ON has never been written. It is read on
     * every call, so changing it at runtime changes the result only for unset installs.
     */
    public static boolean sDefNotificationWindowOn = true;

    // NOTIFICATION_WINDOW_ON
    public static void setNotificationWindowOn(final boolean on) {
        SharedPreferences.Editor editor = sSp.edit();
        editor.putBoolean(BASE_CFG.NOTIFICATION_WINDOW_ON.toString(), on);
        editor.apply();
    }
    public static boolean isNotificationWindowOn() {
        // Once a value has been stored, it wins over sDefNotificationWindowOn.
        return sSp.getBoolean(BASE_CFG.NOTIFICATION_WINDOW_ON.toString(), sDefNotificationWindowOn);
    }

    // LAST_ASK_AD_PERMISSION_DEPOCH
    public static void setLastAskAdPermissionsDepoch(final int epoch) {
        // The plural method names map to the singular key LAST_ASK_AD_PERMISSION_DEPOCH.
        SharedPreferences.Editor editor = sSp.edit();
        editor.putInt(BASE_CFG.LAST_ASK_AD_PERMISSION_DEPOCH.toString(), epoch);
        editor.apply();
    }
    public static int getLastAskAdPermissionsDepoch() {
        return sSp.getInt(BASE_CFG.LAST_ASK_AD_PERMISSION_DEPOCH.toString(), 0);
    }

    // LAST_ASK_SET_PERMISSION_DEPOCH
    public static void setLastAskSetPermissionsDepoch(final int epoch) {
        // Stored under LAST_ASK_SET_PERMISSION_DEPOCH, with the same int handling and 0 default as
        // the ad variant.
        SharedPreferences.Editor editor = sSp.edit();
        editor.putInt(BASE_CFG.LAST_ASK_SET_PERMISSION_DEPOCH.toString(), epoch);
        editor.apply();
    }
    public static int getLastAskSetPermissionsDepoch() {
        return sSp.getInt(BASE_CFG.LAST_ASK_SET_PERMISSION_DEPOCH.toString(), 0);
    }

    // WELCOME_POLICY_DLG_SHOWN
    public static boolean isWelcomePolicyDlgShown() {
        // From here on, each pair lists the getter before the setter. The storage pattern is
        // unchanged.
        return sSp.getBoolean(BASE_CFG.WELCOME_POLICY_DLG_SHOWN.toString(), false);
    }
    public static void setWelcomePolicyDlgShown(boolean shown) {
        SharedPreferences.Editor editor = sSp.edit();
        editor.putBoolean(BASE_CFG.WELCOME_POLICY_DLG_SHOWN.toString(), shown);
        editor.apply();
    }

    // PRIVACY_POLICY_TIMESTAMP
    public static int getPrivacyPolicyTimestamp() {
        // This timestamp is stored separately from SERVER_PRIVACY_TIMESTAMP. This class never
        // compares the two, so both default to 0 and any check between them is up to the callers.
        return sSp.getInt(BASE_CFG.PRIVACY_POLICY_TIMESTAMP.toString(), 0);
    }
    public static void setPrivacyPolicyTimestamp(final int ts) {
        SharedPreferences.Editor editor = sSp.edit();
        editor.putInt(BASE_CFG.PRIVACY_POLICY_TIMESTAMP.toString(), ts);
        editor.apply();
    }

    // SERVER_PRIVACY_TIMESTAMP
    public static int getServerPrivacyTimestamp() {
        return sSp.getInt(BASE_CFG.SERVER_PRIVACY_TIMESTAMP.toString(), 0);
    }
    public static void setServerPrivacyTimestamp(final int ts) {
        SharedPreferences.Editor editor = sSp.edit();
        editor.putInt(BASE_CFG.SERVER_PRIVACY_TIMESTAMP.toString(), ts);
        editor.apply();
    }

    // TOADY_MY_BG_URI
    public static String getTodayMyBgUri() {
        // The key constant is spelled TOADY_MY_BG_URI while the methods say Today. The stored key
        // is the constant's name as written.
        return sSp.getString(BASE_CFG.TOADY_MY_BG_URI.toString(), "");
    }
    public static void setTodayMyBgUri(String uri) {
        SharedPreferences.Editor editor = sSp.edit();
        editor.putString(BASE_CFG.TOADY_MY_BG_URI.toString(), uri);
        editor.apply();
    }

    // TODAY_MY_BG_CLIP
    public static String getTodayMyBgClip() {
        // A string with a default of "", kept next to the background URI but written
        // independently.
        return sSp.getString(BASE_CFG.TODAY_MY_BG_CLIP.toString(), "");
    }
    public static void setTodayMyBgClip(String clip) {
        SharedPreferences.Editor editor = sSp.edit();
        editor.putString(BASE_CFG.TODAY_MY_BG_CLIP.toString(), clip);
        editor.apply();
    }

    // IN_TODAY_MODE
    public static boolean isInTodayMode() {
        // Defaults to true, so an install that has never stored this setting starts in this mode.
        return sSp.getBoolean(BASE_CFG.IN_TODAY_MODE.toString(), true);
    }
    public static void setInTodayMode(boolean todayMode) {
        SharedPreferences.Editor editor = sSp.edit();
        editor.putBoolean(BASE_CFG.IN_TODAY_MODE.toString(), todayMode);
        editor.apply();
    }

    // FAQ_CHECK_TIMESTAMP
    public static int getFaqCheckTimestamp() {
        // An int timestamp with a default of 0.
        return sSp.getInt(BASE_CFG.FAQ_CHECK_TIMESTAMP.toString(), 0);
    }
    public static void setFaqCheckTimestamp(final int ts) {
        SharedPreferences.Editor editor = sSp.edit();
        editor.putInt(BASE_CFG.FAQ_CHECK_TIMESTAMP.toString(), ts);
        editor.apply();
    }

    // AUTH_WORK_CHECK_TIMESTAMP
    public static int getAuthWorkCheckTimestamp() {
        // An int timestamp with a default of 0.
        return sSp.getInt(BASE_CFG.AUTH_WORK_CHECK_TIMESTAMP.toString(), 0);
    }
    public static void setAuthWorkCheckTimestamp(final int ts) {
        SharedPreferences.Editor editor = sSp.edit();
        editor.putInt(BASE_CFG.AUTH_WORK_CHECK_TIMESTAMP.toString(), ts);
        editor.apply();
    }

    // COPY_PICS
    public static boolean needCopyPics() {
        // Defaults to true until setCopyPics(false) is stored.
        return sSp.getBoolean(BASE_CFG.COPY_PICS.toString(), true);
    }
    public static void setCopyPics(boolean copyPics) {
        SharedPreferences.Editor editor = sSp.edit();
        editor.putBoolean(BASE_CFG.COPY_PICS.toString(), copyPics);
        editor.apply();
    }

    // LAST_BACKUP_CODE
    public static String getLastBackupCode() {
        // Returns whatever newBackupCode or setLastBackupCode stored most recently. The default is
        // "".
        return sSp.getString(BASE_CFG.LAST_BACKUP_CODE.toString(), "");
    }
    public static void setLastBackupCode(String code) {
        SharedPreferences.Editor editor = sSp.edit();
        editor.putString(BASE_CFG.LAST_BACKUP_CODE.toString(), code);
        editor.apply();
    }
    /**
     * Each call produces a new code and overwrites the stored one. Calling getLastBackupCode
     * afterwards returns the same value.
     */
    public static String newBackupCode() {
        // SecureRandom is a java.util.Random subclass, so nextInt below comes from a
        // cryptographically strong generator.
        Random rand = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        // Four groups are appended with no separator, so the result is always a 16-digit string.
        for (int i = 0; i < 4; i++) {
            log("i " + i);
            // nextInt(8999) yields 0..8998. Adding 1000 gives 1000..9998, so every group has
            // exactly four digits. For example, draws of 5, 8998, 0 and 4321 give
            // "1005999810005321".
            sb.append(rand.nextInt(9000 - 1) + 1000);
        }
        String code = sb.toString();
        // The code is saved through the normal apply path before it is returned.
        setLastBackupCode(code);
        return code;
    }

    // LAST_SHOW_QRCODE_DEPOCH
    public static int getShowQrCodeDepoch() {
        // The method names say ShowQrCode, while the key is LAST_SHOW_QRCODE_DEPOCH. The default
        // is 0.
        return sSp.getInt(BASE_CFG.LAST_SHOW_QRCODE_DEPOCH.toString(), 0);
    }
    public static void setShowQrCodeDepoch(int depoch) {
        SharedPreferences.Editor editor = sSp.edit();
        editor.putInt(BASE_CFG.LAST_SHOW_QRCODE_DEPOCH.toString(), depoch);
        editor.apply();
    }

    // LAST_SHOW_SPLASH_TIME
    public static int getLastShowSplashTime() {
        // An int with a default of 0.
        return sSp.getInt(BASE_CFG.LAST_SHOW_SPLASH_TIME.toString(), 0);
    }
    public static void setLastShowSplashTime(int time) {
        SharedPreferences.Editor editor = sSp.edit();
        editor.putInt(BASE_CFG.LAST_SHOW_SPLASH_TIME.toString(), time);
        editor.apply();
    }

    // LAST_CHECKED_PROMOTION_ID
    public static int getLastCheckedPromotionId() {
        // The default of 0 means no promotion id has been recorded.
        return sSp.getInt(BASE_CFG.LAST_CHECKED_PROMOTION_ID.toString(), 0);
    }
    public static void setLastCheckedPromotionId(int id) {
        SharedPreferences.Editor editor = sSp.edit();
        editor.putInt(BASE_CFG.LAST_CHECKED_PROMOTION_ID.toString(), id);
        editor.apply();
    }

    // LAST_SHOW_PMT_DLG_DEPOCH
    public static int getLastShowPmtDlgDepoch() {
        // An int with a default of 0.
        return sSp.getInt(BASE_CFG.LAST_SHOW_PMT_DLG_DEPOCH.toString(), 0);
    }
    public static void setLastShowPmtDlgDepoch(int depoch) {
        SharedPreferences.Editor editor = sSp.edit();
        editor.putInt(BASE_CFG.LAST_SHOW_PMT_DLG_DEPOCH.toString(), depoch);
        editor.apply();
    }

    // AD_DLG_DO_NOT_ASK
    public static boolean adDlgDoNotAsk() {
        // Defaults to false. This flag is independent of AD_DLG_SHOWN.
        return sSp.getBoolean(BASE_CFG.AD_DLG_DO_NOT_ASK.toString(), false);
    }
    public static void setAdDlgDoNotAsk(boolean doNotAsk) {
        SharedPreferences.Editor editor = sSp.edit();
        editor.putBoolean(BASE_CFG.AD_DLG_DO_NOT_ASK.toString(), doNotAsk);
        editor.apply();
    }

    // AD_DLG_SHOWN
    public static boolean adDlgShown() {
        // Defaults to false until setAdDlgShown(true) is stored.
        return sSp.getBoolean(BASE_CFG.AD_DLG_SHOWN.toString(), false);
    }
    public static void setAdDlgShown(boolean shown) {
        SharedPreferences.Editor editor = sSp.edit();
        editor.putBoolean(BASE_CFG.AD_DLG_SHOWN.toString(), shown);
        editor.apply();
    }

    // STORAGE_PERMISSION_ASKED
    public static boolean isStoragePermissionAsked() {
        // The default is false.
        return sSp.getBoolean(BASE_CFG.STORAGE_PERMISSION_ASKED.toString(), false);
    }
    /**
     * Takes no argument and always writes true. This class offers no way to reset the flag back to
     * false.
     */
    public static void setStoragePermissionAsked() {
        SharedPreferences.Editor editor = sSp.edit();
        editor.putBoolean(BASE_CFG.STORAGE_PERMISSION_ASKED.toString(), true);
        editor.apply();
    }

    // LOCATION_PERMISSION_ASKED
    public static boolean isLocationPermissionAsked() {
        // The default is false.
        return sSp.getBoolean(BASE_CFG.LOCATION_PERMISSION_ASKED.toString(), false);
    }
    /**
     * Like the storage variant, this can only set the flag to true.
     */
    public static void setLocationPermissionAsked() {
        SharedPreferences.Editor editor = sSp.edit();
        editor.putBoolean(BASE_CFG.LOCATION_PERMISSION_ASKED.toString(), true);
        editor.apply();
    }

    // ACCOUNT_CKIN_TIMESTAMP
    public static int getAccountCkinTimestamp() {
        // An int timestamp with a default of 0.
        return sSp.getInt(BASE_CFG.ACCOUNT_CKIN_TIMESTAMP.toString(), 0);
    }
    public static void setAccountCkinTimestamp(int ts) {
        SharedPreferences.Editor editor = sSp.edit();
        editor.putInt(BASE_CFG.ACCOUNT_CKIN_TIMESTAMP.toString(), ts);
        editor.apply();
    }

    // ACCOUNT_LOGIN_TIMESTAMP
    public static int getAccountLoginTimestamp() {
        // Kept separately from ACCOUNT_CKIN_TIMESTAMP. Both default to 0.
        return sSp.getInt(BASE_CFG.ACCOUNT_LOGIN_TIMESTAMP.toString(), 0);
    }
    public static void setAccountLoginTimestamp(int ts) {
        SharedPreferences.Editor editor = sSp.edit();
        editor.putInt(BASE_CFG.ACCOUNT_LOGIN_TIMESTAMP.toString(), ts);
        editor.apply();
    }

    // PMT_ID
    public static int getPmtId() {
        // The PMT_ keys together describe one item: id, package, name, logo, brief, score and
        // promotion text. Each is written separately, so a partial update leaves a mix of old and
        // new fields.
        return sSp.getInt(BASE_CFG.PMT_ID.toString(), 0);
    }
    public static void setPmtId(int id) {
        SharedPreferences.Editor editor = sSp.edit();
        editor.putInt(BASE_CFG.PMT_ID.toString(), id);
        editor.apply();
    }

    // PMT_PKG
    public static String getPmtPkg() {
        return sSp.getString(BASE_CFG.PMT_PKG.toString(), "");
    }
    public static void setPmtPkg(String pkg) {
        SharedPreferences.Editor editor = sSp.edit();
        editor.putString(BASE_CFG.PMT_PKG.toString(), pkg);
        editor.apply();
    }

    // PMT_NAME
    public static String getPmtName() {
        return sSp.getString(BASE_CFG.PMT_NAME.toString(), "");
    }
    public static void setPmtName(String name) {
        SharedPreferences.Editor editor = sSp.edit();
        editor.putString(BASE_CFG.PMT_NAME.toString(), name);
        editor.apply();
    }

    // PMT_LOGO
    public static String getPmtLogo() {
        return sSp.getString(BASE_CFG.PMT_LOGO.toString(), "");
    }
    public static void setPmtLogo(String logo) {
        SharedPreferences.Editor editor = sSp.edit();
        editor.putString(BASE_CFG.PMT_LOGO.toString(), logo);
        editor.apply();
    }

    // PMT_BRIEF
    public static String getPmtBrief() {
        return sSp.getString(BASE_CFG.PMT_BRIEF.toString(), "");
    }
    public static void setPmtBrief(String brief) {
        SharedPreferences.Editor editor = sSp.edit();
        editor.putString(BASE_CFG.PMT_BRIEF.toString(), brief);
        editor.apply();
    }

    // PMT_SCORE
    public static int getPmtScore() {
        // The score is kept as an int with a default of 0.
        return sSp.getInt(BASE_CFG.PMT_SCORE.toString(), 0);
    }
    public static void setPmtScore(int score) {
        SharedPreferences.Editor editor = sSp.edit();
        editor.putInt(BASE_CFG.PMT_SCORE.toString(), score);
        editor.apply();
    }

    // PMT_PROMOTION
    public static String getPmtPromotion() {
        return sSp.getString(BASE_CFG.PMT_PROMOTION.toString(), "");
    }
    public static void setPmtPromotion(String promotion) {
        SharedPreferences.Editor editor = sSp.edit();
        editor.putString(BASE_CFG.PMT_PROMOTION.toString(), promotion);
        editor.apply();
    }

    // OPEN_AD_SHOW_TIMESTAMP
    public static int getOpenAdShowTimestamp() {
        // The OPEN_, POP_ and ACT_ ad timestamps are three independent int keys, each with a
        // default of 0.
        return sSp.getInt(BASE_CFG.OPEN_AD_SHOW_TIMESTAMP.toString(), 0);
    }
    public static void setOpenAdShowTimestamp(int ts) {
        SharedPreferences.Editor editor = sSp.edit();
        editor.putInt(BASE_CFG.OPEN_AD_SHOW_TIMESTAMP.toString(), ts);
        editor.apply();
    }

    // POP_AD_SHOW_TIMESTAMP
    public static int getPopAdShowTimestamp() {
        // An int with a default of 0, separate from the other two ad timestamps.
        return sSp.getInt(BASE_CFG.POP_AD_SHOW_TIMESTAMP.toString(), 0);
    }
    public static void setPopAdShowTimestamp(int ts) {
        SharedPreferences.Editor editor = sSp.edit();
        editor.putInt(BASE_CFG.POP_AD_SHOW_TIMESTAMP.toString(), ts);
        editor.apply();
    }

    // ACT_AD_SHOW_TIMESTAMP
    public static int getActAdShowTimestamp() {
        // An int with a default of 0, separate from the other two ad timestamps.
        return sSp.getInt(BASE_CFG.ACT_AD_SHOW_TIMESTAMP.toString(), 0);
    }
    public static void setActAdShowTimestamp(int ts) {
        SharedPreferences.Editor editor = sSp.edit();
        editor.putInt(BASE_CFG.ACT_AD_SHOW_TIMESTAMP.toString(), ts);
        editor.apply();
    }

    // MEMBER_PRICES_JSON
    public static String getMemberPricesJson() {
        // Defaults to "", not "[]", so a caller that parses the result must handle an empty string
        // before anything is stored.
        return sSp.getString(BASE_CFG.MEMBER_PRICES_JSON.toString(), "");
    }
    /**
     * The JSON string is stored as given, with no validation.
     */
    public static void setMemberPricesJson(String prices) {
        SharedPreferences.Editor editor = sSp.edit();
        editor.putString(BASE_CFG.MEMBER_PRICES_JSON.toString(), prices);
        editor.apply();
    }
}
