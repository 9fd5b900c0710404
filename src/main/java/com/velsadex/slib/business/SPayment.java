package com.velsadex.slib.business;

/**
 * One payment: the shop item and its price, then the order and payment details filled in by the
 * pay provider and the server as the payment goes on. Amounts are in hundredths of the unit.
 */
public class SPayment {
    public int itemId;
    public String sku;
    public int amount;
    public String unit;

    public String paymentId;
    public String paymentType;
    public String paymentNo;
    public String note;
    public int paymentTime;

    public String orderId;
    public String orderType;
    public int orderTime;

    /**
     * The product's name by its sku; an unknown sku is returned as it is.
     */
    public String name() {
        if (sku == null)
            return "";
        switch (sku) {
            case SShopItem.WEEKMEMBER:
                return "Week member";
            case SShopItem.ANNUALMEMBER:
                return "Annual member";
            case SShopItem.DONATIONA:
            case SShopItem.DONATIONB:
                return "Donation";
            default:
                return sku;
        }
    }
}
