package com.velsadex.slib.info;

import android.content.Context;

import com.google.gson.Gson;
import com.velsadex.slib.R;
import com.velsadex.slib.utils.SDateTime;

/**
 * Membership state of the signed-in account, parsed from the account-assets JSON that the server
 * hands out (see SCoreApi.checkExt). The JSON is an array of assets in the shape of the group
 * assets: {"type": product id, "content": display name, "value": start epoch, "epoch": end epoch}
 * with epochs in seconds; a membership counts only while its end lies ahead. Product ids:
 * WEEKMEMBER and ANNUALMEMBER are bought memberships, TEMPMEMBER a temporary one granted for a
 * watched rewarded ad, DONATIONA and DONATIONB donations. Validity is checked against the current time.
 */
public class SUserAssets {
    public static final String TYPE_WEEK_MEMBER = "WEEKMEMBER";
    public static final String TYPE_ANNUAL_MEMBER = "ANNUALMEMBER";
    public static final String TYPE_TEMP_MEMBER = "TEMPMEMBER";
    public static final String TYPE_DONATION_A = "DONATIONA";
    public static final String TYPE_DONATION_B = "DONATIONB";

    public static final String VIP_TYPE_VIP = "vip";
    public static final String VIP_TYPE_TEMP = "temp";

    public static class Asset {
        public String type;
        public String content;
        public int value;
        public int epoch;
    }

    private Asset[] mAssets = new Asset[0];

    public SUserAssets(String json) {
        try {
            Asset[] assets = new Gson().fromJson(json, Asset[].class);
            if (assets != null) mAssets = assets;
        } catch (Exception e) {
            mAssets = new Asset[0];
        }
    }

    private static boolean isMember(Asset a) {
        return a != null && (TYPE_WEEK_MEMBER.equals(a.type) || TYPE_ANNUAL_MEMBER.equals(a.type));
    }

    private static boolean isTempMember(Asset a) {
        return a != null && TYPE_TEMP_MEMBER.equals(a.type);
    }

    private static boolean valid(Asset a, int now) {
        return a.epoch > now;
    }

    /**
     * The one of the given kind that ends last, or null.
     */
    private Asset latest(boolean temp) {
        Asset best = null;
        for (Asset a : mAssets) {
            if (temp ? !isTempMember(a) : !isMember(a)) continue;
            if (best == null || a.epoch > best.epoch) best = a;
        }
        return best;
    }

    /**
     * The membership that applies now: a valid bought one, else a valid temporary one, else the
     * latest bought one (expired), else null.
     */
    private Asset current() {
        int now = SDateTime.getEpochTime();
        Asset member = latest(false);
        if (member != null && valid(member, now)) return member;
        Asset temp = latest(true);
        if (temp != null && valid(temp, now)) return temp;
        return member;
    }

    /**
     * "vip" for a bought membership (valid or expired), "temp" for a valid temporary one, ""
     * otherwise.
     */
    public String getVipType() {
        Asset a = current();
        if (a == null) return "";
        return isTempMember(a) ? VIP_TYPE_TEMP : VIP_TYPE_VIP;
    }

    /**
     * "start - end" of the current membership in the localized date format. "" without a
     * membership.
     */
    public String getVipValidityPeriodStr(Context context) {
        Asset a = current();
        if (a == null || context == null) return "";
        String pattern = context.getString(R.string.slib_yyyymmmd_format);
        String str = a.value > 0 ? SDateTime.getDateStringWithPattern(a.value, pattern) : "";
        str = str + " - " + SDateTime.getDateStringWithPattern(a.epoch, pattern);
        return str;
    }

    public boolean isDonor() {
        for (Asset a : mAssets) {
            if (a != null && (TYPE_DONATION_A.equals(a.type) || TYPE_DONATION_B.equals(a.type))) return true;
        }
        return false;
    }

    /**
     * True while a bought or temporary membership is valid.
     */
    public boolean isVip() {
        Asset a = current();
        return a != null && valid(a, SDateTime.getEpochTime());
    }

    /**
     * Whole days left of the current membership, counting a started day; 0 when expired or
     * without one.
     */
    public int vipDays() {
        Asset a = current();
        if (a == null) return 0;
        int now = SDateTime.getEpochTime();
        if (!valid(a, now)) return 0;
        return (a.epoch - now + SDateTime.DAY_SECOND - 1) / SDateTime.DAY_SECOND;
    }

    /**
     * True when there is a membership and it has ended.
     */
    public boolean vipExpired() {
        Asset a = current();
        return a != null && !valid(a, SDateTime.getEpochTime());
    }

    /**
     * The membership's display name from the server, or the temporary-member text, or "".
     */
    public String vipName(Context context) {
        Asset a = current();
        if (a == null) return "";
        if (a.content != null && !a.content.isEmpty()) return a.content;
        if (isTempMember(a) && context != null) return context.getString(R.string.slib_pay_temp_member);
        return "";
    }
}
