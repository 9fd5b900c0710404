/*
 * Static helpers read the app's own package data and manifest meta-data and turn them into values
 * such as the server prefix, contact address, language tag, platform letter and version. Most
 * endpoint helpers share one rule: the integer meta-data group id picks one of three fixed hosts.
 * 2 and 3 choose the alternates, and any other value chooses the first, including the 0 returned
 * when the key is missing. Meta-data lookups go through getMetaData and getMetaNumber, which fall
 * back to an empty string or 0 instead of throwing. A storage-permission flag is also cached here
 * between calls to updateStoragePermission.
 */
package com.velsadex.slib.info;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.android.SBuild;
import com.velsadex.slib.android.SPermissions;

import java.util.Locale;

public class SAppInfo {
    private final static String TAG = "SAppInfo";
    private static final boolean DEBUG = false;

    /**
     * Starts false and changes only when updateStoragePermission runs, so hasStoragePermission can
     * lag behind a permission granted or revoked since then.
     */
    private static boolean sHasStoragePermission = false;

    private static void log(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }

    public static String getApiUrlPrefix(Context context) {
        int groupId = SAppInfo.getMetaNumber(context, "slightfun.GROUP_ID");
        String urlPrefix = "https://www.site-one.example/api/";
        if (groupId == 2) {
            urlPrefix = "https://www.site-two.example/api/";
        } else if (groupId == 3) {
            urlPrefix = "https://www.site-three.example/api/";
        }
        // A local stand-in server may be named by this system property (see stubs/).
        return System.getProperty("slightfun.API_URL_PREFIX", urlPrefix);
    }

    public static String getAppSecret(Context context) {
        return SAppInfo.getMetaData(context, "slightfun.APP_SECRET");
    }

    /**
     * Compares the device brand case-insensitively against five names and maps a match to a short
     * code; an unmatched, null or empty brand gives "unknown".
     */
    public static String getBrandId() {
        String brandId = "unknown";
        if (Build.BRAND != null && !Build.BRAND.isEmpty()) {
            if (Build.BRAND.equalsIgnoreCase("HUAWEI")) brandId = "hw";
            if (Build.BRAND.equalsIgnoreCase("XIAOMI")) brandId = "xm";
            if (Build.BRAND.equalsIgnoreCase("VIVO")) brandId = "vv";
            if (Build.BRAND.equalsIgnoreCase("OPPO")) brandId = "op";
            if (Build.BRAND.equalsIgnoreCase("ONEPLUS")) brandId = "1+";
        }
        return brandId;
    }

    /**
     * Reads this package's version code; if the package lookup fails, the result stays 0.
     */
    public static int getBuildNumber(Activity context) {
        int buildNumber = 0;
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getApplication().getPackageName(), 0);
            buildNumber = info.versionCode;
            // getLongVersionCode needs API 28. Its value is narrowed to int here, so only the low
            // 32 bits survive.
            if (SBuild.isPie()) {
                buildNumber = (int) info.getLongVersionCode();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return buildNumber;
    }

    public static String getChannel(Context context) {
        return SAppInfo.getMetaData(context, "CHANNEL");
    }

    public static String getEmail(Context context) {
        int groupId = SAppInfo.getMetaNumber(context, "slightfun.GROUP_ID");
        String email = "contact@site-one.example";
        if (groupId == 2) {
            email = "contact@site-two.example";
        } else if (groupId == 3) {
            email = "contact@site-three.example";
        }
        return email;
    }

    public static String getGroupId(Context context) {
        int groupId = SAppInfo.getMetaNumber(context, "slightfun.GROUP_ID");
        // Missing or non-positive group ids are reported as "1", matching the first host that the
        // other group-based helpers choose.
        if (groupId <= 0) groupId = 1;
        return "" + groupId;
    }

    /**
     * Builds a lowercase language-region tag from the default locale, defaulting to en-us. The
     * locale text is cut to five characters first, so "zh_HK_#Hant" becomes "zh_HK" and gives
     * "zh-tw", and "fil_PH" becomes "fil_P" and gives "tl-ph". Most languages match on their first
     * two letters alone, whatever the region; Chinese matches on language and region together.
     */
    public static String getLang() {
        String locale = Locale.getDefault().toString(); // zh_TW, zh_CN, zh_HK_#Hant ...
        if (locale.length() > 5) {
            locale = locale.substring(0, 5);
        }
        if (locale.length() < 2) {
            return "en-us";
        }
        String lang = locale.substring(0, 2);
        log("lang " + locale);
        switch (lang) {
            case "ar":
                return "ar";
            case "de":
                return "de-de";
            case "es":
                return "es-es";
            case "fr":
                return "fr-fr";
            case "in":
                return "in-id";
            case "ja":
                return "ja-jp";
            case "ko":
                return "ko-kr";
            case "ms":
                return "ms-my";
            case "pt":
                return "pt-pt";
            case "ru":
                return "ru-ru";
            case "th":
                return "th-th";
            case "tl":
                return "tl-ph";
            default:
                switch (locale) {
                    case "fil_P":
                        return "tl-ph";
                    case "zh_CN":
                        return "zh-cn";
                    case "zh_HK":
                    case "zh_TW":
                        return "zh-tw";
                }
        }
        switch (Locale.getDefault().toString()) {
            case "zh_CN_#Hans":
                return "zh-cn";
            case "zh_TW_#Hant":
            case "zh_HK_#Hant":
                return "zh-tw";
        }
        return "en-us";
    }

    public static String getMetaData(Context context, String key) {
        if (context == null || key == null || key.isEmpty()) return "";
        String val = "";
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // An app with no meta-data bundle makes this dereference throw into the catch, giving
            // an empty string. A missing or non-string key also gives an empty string, so callers
            // never receive null.
            val = info.metaData.getString(key);
            if (val == null) return "";
        } catch (Exception ex) {
            val = "";
            log(ex.getMessage());
        }
        return val;
    }

    public static int getMetaNumber(Context context, String key) {
        if (context == null || key == null || key.isEmpty()) return 0;
        int val = 0;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Bundle.getInt returns 0 for an absent key or for one stored under another type, so 0
            // means both unset and failure.
            val = info.metaData.getInt(key);
        } catch (Exception ex) {
            val = 0;
            log(ex.getMessage());
        }
        return val;
    }

    /**
     * Returns the app's display label, or an empty string when the package manager lookup fails.
     */
    public static String getName(Activity context) {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        String name = "";
        try {
            packageManager = context.getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            name = packageManager.getApplicationLabel(applicationInfo).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return name;
    }

    /**
     * Reads the package name back through PackageInfo, giving an empty string if the lookup fails.
     */
    public static String getPackageName(Activity context) {
        String name = "";
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getApplication().getPackageName(), 0);
            name = info.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return name;
    }

    /**
     * Turns the CHANNEL meta-data value into a one-letter platform code. Three known channel
     * values each have a letter, and the "Global" channel also checks the brand code so that two
     * brands get letters of their own. Any other channel, including an empty one, gives "*".
     */
    public static String getPlatform(Context context) {
        String market = SAppInfo.getMetaData(context, "CHANNEL");
        String platform = "*";
        switch (market) {
            case "Play":
                platform = "P";
                break;
            case "Global":
                String brand = getBrandId();
                platform = "O";
                if (brand.equals("xm")) platform = "M";
                if (brand.equals("vv")) platform = "V";
                break;
            case "Huawei":
                platform = "H";
                break;
        }
        return platform;
    }

    public static String getQcode(Context context) {
        return SAppInfo.getMetaData(context, "qanalyse.QCODE");
    }

    public static String getResUrl(Context context, String url) {
        // A URL that already starts with http yields an empty prefix. Callers that join prefix and
        // name, as SUserAcc does, then end up with the absolute URL unchanged, while relative
        // names get the group's host prefix.
        if (url != null && url.indexOf("http") == 0) {
            return "";
        }
        String urlPrefix = "https://www.site-one.example/";
        int groupId = SAppInfo.getMetaNumber(context, "slightfun.GROUP_ID");
        if (groupId == 2) {
            urlPrefix = "https://www.site-two.example/";
        } else if (groupId == 3) {
            urlPrefix = "https://www.site-three.example/";
        }
        return urlPrefix;
    }

    public static String getSpecialReq(Context context) {
        return SAppInfo.getMetaData(context, "slightfun.SPECIAL_REQ");
    }

    public static String getVer(Context context) {
        String buildName = "";
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            buildName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return buildName;
    }

    public static String getWebUrl(Context context) {
        String url = "https://www.site-one.example/#/";
        try {
            // The looked-up info is not used afterwards. If reading the package throws, the
            // default URL is kept and the exception is only logged.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            int groupId = SAppInfo.getMetaNumber(context, "slightfun.GROUP_ID");
            if (groupId == 2) {
                url = "https://www.site-two.example/#/";
            } else if (groupId == 3) {
                url = "https://www.site-three.example/#/";
            }
        } catch (Exception ex) {
            log(ex.getMessage());
        }
        return url;
    }

    public static boolean hasStoragePermission() {
        return sHasStoragePermission;
    }

    public static void updateStoragePermission(SActivityBase activity) {
        // A null activity leaves the cached flag unchanged.
        if (activity == null) return;
        sHasStoragePermission = SPermissions.hasStoragePermission(activity);
    }
}
