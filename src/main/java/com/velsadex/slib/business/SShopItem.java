package com.velsadex.slib.business;

import android.content.Context;

import com.velsadex.slib.info.SConfigsBase;

import java.util.LinkedHashMap;

/**
 * The shop's products: week member, annual member and two donations. Prices come from the stored
 * SMemberPrices, in the currency of the pay provider's unit.
 */
public class SShopItem {
    public static final String WEEKMEMBER = "WEEKMEMBER";
    public static final String ANNUALMEMBER = "ANNUALMEMBER";
    public static final String DONATIONA = "DONATIONA";
    public static final String DONATIONB = "DONATIONB";

    /**
     * In the order the server returns prices for (see SMemberPrices.set); item ids follow it from 1.
     */
    private static final String[] SKUS = {ANNUALMEMBER, WEEKMEMBER, DONATIONA, DONATIONB};

    private static final LinkedHashMap<String, SShopItem> sItems = new LinkedHashMap<>();

    public final int itemId;
    public final String sku;
    public int priceAmount;

    private SShopItem(int itemId, String sku) {
        this.itemId = itemId;
        this.sku = sku;
    }

    public static void init(Context context) {
        SConfigsBase.load(context);
        readPrices();
    }

    /**
     * Prices are read again on each call, so a price update from the server shows at once.
     * Returns null for an unknown sku.
     */
    public static SShopItem get(String sku) {
        readPrices();
        return sItems.get(sku);
    }

    /**
     * The skus joined by commas, e.g. "ANNUALMEMBER,WEEKMEMBER,DONATIONA,DONATIONB".
     */
    public static String skus() {
        return String.join(",", SKUS);
    }

    /**
     * A new payment for this item at its current price; order and payment fields start empty.
     */
    public SPayment makePayment() {
        SPayment payment = new SPayment();
        payment.itemId = itemId;
        payment.sku = sku;
        payment.amount = priceAmount;
        payment.unit = SPayController.getInstance().paymentUnit();
        return payment;
    }

    private static synchronized void readPrices() {
        if (sItems.isEmpty()) {
            for (int i = 0; i < SKUS.length; i++)
                sItems.put(SKUS[i], new SShopItem(i + 1, SKUS[i]));
        }

        SMemberPrices prices = null;
        if (SConfigsBase.sSp != null)
            prices = SMemberPrices.decode(SConfigsBase.getMemberPricesJson());
        if (prices == null || prices.isEmpty())
            prices = new SMemberPrices();

        String unit = SPayController.getInstance().paymentUnit();
        sItems.get(WEEKMEMBER).priceAmount = prices.getWeekTrialPriceAmount(unit);
        sItems.get(ANNUALMEMBER).priceAmount = prices.getAnnualMemberPriceAmount(unit);
        sItems.get(DONATIONA).priceAmount = prices.getDonationAPriceAmount(unit);
        sItems.get(DONATIONB).priceAmount = prices.getDonationBPriceAmount(unit);
    }
}
