/*
 * Holds membership and donation prices as whole numbers of hundredths, in a USD and an RMB column.
 * They are stored as Gson JSON in SConfigsBase, together with the time of the last save. set and
 * save write that JSON. load reads it, falls back to the built-in defaults when it is missing or
 * has any non-positive price, and asks SPayController to refresh the prices once they are older
 * than PRICE_AVAILABLE_TIME. The getters pick the USD column when the unit is "$" and the RMB
 * column for any other unit.
 */
package com.velsadex.slib.business;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.info.SConfigsBase;
import com.velsadex.slib.utils.SDateTime;

import com.google.gson.Gson;

public class SMemberPrices {
    public static final boolean DEBUG = false;
    private static final String TAG = "SMemberPrices";

    /**
     * 8*60*60 = 28800, which is eight hours when getEpochTime counts seconds.
     */
    private static final int PRICE_AVAILABLE_TIME = (8 * 60 * 60);

    /**
     * Set from SDateTime.getEpochTime on every set and save, and compared against the current time
     * in load.
     */
    public int timestamp;

    public int usdWeekTrial = 20;
    public int usdAnnualMember = 399;
    public int rmbWeekTrial = 80;
    public int rmbAnnualMember = 1990;
    public int usdDonateA = 990;
    public int usdDonateB = 2000;
    public int rmbDonateA = 6660;
    public int rmbDonateB = 15000;

    private static void log(final String msg) {}

    /**
     * True when any single price is zero or negative, which makes load discard the whole record.
     */
    public boolean isEmpty() {
        return usdWeekTrial <= 0 || usdAnnualMember <= 0 || rmbWeekTrial <= 0 || rmbAnnualMember <= 0 ||
                usdDonateA <= 0 || usdDonateB <= 0 || rmbDonateA <= 0 || rmbDonateB <= 0;
    }

    /**
     * Splits hundredths into whole and fraction parts and drops trailing zeros: 399 gives "3.99",
     * 1990 gives "19.9", 205 gives "2.05" and 2000 gives "20". With isUsd, the payment unit from
     * SPayController is put in front.
     */
    public static String getPriceAmountString(final int amount, final boolean isUsd) {
        int yuan = amount / 100;
        int fen = amount % 100;
        String tmp = "" + yuan;
        if (fen > 0) {
            tmp += ".";
            int fen0 = fen / 10;
            tmp += fen0;
            int fen1 = fen % 10;
            if (fen1 > 0)
                tmp += fen1;
        }

        if (isUsd)
            tmp = SPayController.getInstance().paymentUnit() + tmp;

        return tmp;
    }

    /**
     * Returns the bare number, with no unit.
     */
    public static String getPriceAmountString(final int amount) {
        return getPriceAmountString(amount, false);
    }

    public int getMemberPriceAmount(final boolean isAnnual) {
        // The unit from SPayController picks the column, so the result follows the current payment
        // setup.
        if (SPayController.getInstance().paymentUnit().equals("$")) {
            if (isAnnual)
                return usdAnnualMember;
            else
                return usdWeekTrial;
        } else {
            if (isAnnual)
                return rmbAnnualMember;
            else
                return rmbWeekTrial;
        }
    }

    public int getDonatePriceAmount(final boolean levelB) {
        if (SPayController.getInstance().paymentUnit().equals("$")) {
            if (levelB)
                return usdDonateB;
            else
                return usdDonateA;
        } else {
            if (levelB)
                return rmbDonateB;
            else
                return rmbDonateA;
        }
    }

    public int getWeekTrialPriceAmount(final String unitStr) {
        if (unitStr.equals("$"))
            return usdWeekTrial;
        else
            return rmbWeekTrial;
    }

    public int getAnnualMemberPriceAmount(final String unitStr) {
        if (unitStr.equals("$"))
            return usdAnnualMember;
        else
            return rmbAnnualMember;
    }

    public int getDonationAPriceAmount(final String unitStr) {
        if (unitStr.equals("$"))
            return usdDonateA;
        else
            return rmbDonateA;
    }

    public int getDonationBPriceAmount(final String unitStr) {
        if (unitStr.equals("$"))
            return usdDonateB;
        else
            return rmbDonateB;
    }

    public static SMemberPrices decode(final String priceJson) {
        return new Gson().fromJson(priceJson, SMemberPrices.class);
    }

    public static String encode(final SMemberPrices price) {
        return new Gson().toJson(price);
    }

    /**
     * Expects at least eight values in this order: USD annual, RMB annual, USD week, RMB week, USD
     * donate A, RMB donate A, USD donate B, RMB donate B. Null or shorter input is ignored, and
     * extra values are unused.
     */
    public static void set(final int[] prices) {
        if (prices == null || prices.length < 8) {
            log("updprices input prices wrong!");
            return;
        }
        SMemberPrices price = new SMemberPrices();
        price.usdAnnualMember = prices[0];
        price.rmbAnnualMember = prices[1];
        price.usdWeekTrial = prices[2];
        price.rmbWeekTrial = prices[3];
        price.usdDonateA = prices[4];
        price.rmbDonateA = prices[5];
        price.usdDonateB = prices[6];
        price.rmbDonateB = prices[7];
        price.timestamp = SDateTime.getEpochTime();
        SConfigsBase.setMemberPricesJson(encode(price));
        log("updprices all done.");
    }

    /**
     * Decodes and then re-encodes, so the stored JSON carries a fresh timestamp. Input that
     * decodes to null is not stored.
     */
    public static void save(final String memberPricesJson) {
        SMemberPrices price = SMemberPrices.decode(memberPricesJson);
        if (price != null) {
            price.timestamp = SDateTime.getEpochTime();
            SConfigsBase.setMemberPricesJson(SMemberPrices.encode(price));
        }
    }

    public static SMemberPrices load(final SActivityBase src) {
        SMemberPrices price = decode(SConfigsBase.getMemberPricesJson());
        if (price == null || price.isEmpty())
            price = new SMemberPrices();

        int currentTime = SDateTime.getEpochTime();
        // A stale record is still returned; the refresh is only requested. Defaults carry
        // timestamp 0, so they trigger it as soon as the epoch time passes 28800.
        if (price.timestamp + PRICE_AVAILABLE_TIME < currentTime) {
            SPayController.getInstance().updatePrices(src);
        }
        return price;
    }
}
