/*
 * Builds account-assets JSON arrays from single entries and checks which of them count as
 * membership. A membership holds only while its end epoch is still ahead of now. An expired bought
 * membership gives way to a valid temporary one. A donation makes a donor but not a member. An
 * empty array, or text that is not JSON, yields no membership and no error.
 */
package com.velsadex.slib.info;

import com.velsadex.slib.utils.SDateTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Membership parsed from the account-assets JSON. */
@RunWith(RobolectricTestRunner.class)
public class SUserAssetsTest {
    /**
     * Each asset carries a type, content, value and end time in epoch seconds; content simply
     * repeats the type.
     */
    private static String asset(String type, int end) {
        return "{\"type\":\"" + type + "\",\"content\":\"" + type + "\",\"value\":1,\"epoch\":" + end + "}";
    }

    @Test
    public void membershipCountsOnlyUntilItsEnd() {
        int now = SDateTime.getEpochTime();
        SUserAssets none = new SUserAssets("[]");
        assertFalse(none.isVip());
        assertFalse(none.vipExpired());
        assertEquals("", none.getVipType());

        // An end two days less one minute from now gives vipDays 2, not 1, so a part day still
        // counts.
        SUserAssets valid = new SUserAssets("[" + asset("WEEKMEMBER", now + 2 * 86400 - 60) + "]");
        assertTrue(valid.isVip());
        assertEquals("vip", valid.getVipType());
        assertEquals(2, valid.vipDays());

        SUserAssets expired = new SUserAssets("[" + asset("ANNUALMEMBER", now - 10) + "]");
        assertFalse(expired.isVip());
        assertTrue(expired.vipExpired());
        assertEquals(0, expired.vipDays());

        // An expired bought membership gives way to a valid temporary one.
        SUserAssets temp = new SUserAssets("[" + asset("ANNUALMEMBER", now - 10) + "," + asset("TEMPMEMBER", now + 600) + "]");
        assertTrue(temp.isVip());
        assertEquals("temp", temp.getVipType());

        // A donation with end 0 still makes isDonor true, so donor status does not depend on the
        // end time.
        SUserAssets donor = new SUserAssets("[" + asset("DONATIONB", 0) + "]");
        assertTrue(donor.isDonor());
        assertFalse(donor.isVip());
        assertFalse(new SUserAssets("not json").isVip());
    }
}
