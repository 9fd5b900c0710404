package com.velsadex.slib.business;

import org.robolectric.RuntimeEnvironment;

import com.velsadex.slib.info.SConfigsBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** Shop prices come from SMemberPrices in the pay SDK's unit, the defaults standing in for a partial record. */
@RunWith(RobolectricTestRunner.class)
public class SShopItemTest {
    @Test
    public void pricesFollowTheStoredRecordInThePayUnit() {
        SShopItem.init(RuntimeEnvironment.getApplication());
        assertEquals("¥", SPayController.getInstance().paymentUnit());
        SMemberPrices defaults = new SMemberPrices();
        assertEquals(defaults.rmbWeekTrial, SShopItem.get(SShopItem.WEEKMEMBER).priceAmount);

        SMemberPrices.set(new int[]{499, 2990, 30, 100, 990, 6600, 2000, 15000});
        assertEquals(2990, SShopItem.get(SShopItem.ANNUALMEMBER).priceAmount);
        assertEquals(100, SShopItem.get(SShopItem.WEEKMEMBER).priceAmount);
        SPayment p = SShopItem.get(SShopItem.DONATIONB).makePayment();
        assertEquals(15000, p.amount);
        assertEquals("DONATIONB", p.sku);

        // A record with a zero price counts as empty: the default prices apply.
        SMemberPrices.set(new int[]{499, 0, 30, 100, 990, 6600, 2000, 15000});
        assertEquals(defaults.rmbAnnualMember, SShopItem.get(SShopItem.ANNUALMEMBER).priceAmount);
        assertEquals("ANNUALMEMBER,WEEKMEMBER,DONATIONA,DONATIONB", SShopItem.skus());
        assertEquals(SConfigsBase.getMemberPricesJson().contains("\"rmbAnnualMember\":0"), true);
    }
}
