/*
 * Checks how Track2Util.parseTrack2 splits a track-2 string into card number, four expiry digits
 * and three service-code digits after the separator, and what stringFilter keeps.
 */
package com.evtevik.mpulib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sunmi.pay.hardware.aidl.bean.CardInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Track2UtilTest {

    @Test
    public void parsesPanExpiryAndServiceCode() {
        CardInfo info = Track2Util.parseTrack2(";4111111111111111=25121010?");
        assertEquals("4111111111111111", info.cardNo);
        assertEquals("2512", info.expireDate);
        assertEquals("101", info.serviceCode);
    }

    @Test
    public void separatorIsEqualsBeforeD() {
        // With both present the split is at '='; a track holding only D is split at D.
        assertEquals("4111111111111111", Track2Util.parseTrack2("4111111111111111=2512101D00").cardNo);
        CardInfo info = Track2Util.parseTrack2("4111111111111111D25121010");
        assertEquals("4111111111111111", info.cardNo);
        assertEquals("2512", info.expireDate);
    }

    @Test
    public void trackMayEndRightAfterServiceCodeOrExpiry() {
        // Nothing needs to follow the service code, and the service code itself may be missing.
        CardInfo info = Track2Util.parseTrack2("4111111111111111=2512101");
        assertEquals("2512", info.expireDate);
        assertEquals("101", info.serviceCode);
        assertEquals("2512", Track2Util.parseTrack2("4111111111111111=2512").expireDate);
    }

    @Test
    public void shortOrSeparatorlessTrackGivesEmptyCardInfo() {
        // Twelve digits after trimming are too few; null input gives an empty CardInfo instead of
        // throwing.
        assertNull(Track2Util.parseTrack2(" 411111111111 ").cardNo);
        assertNull(Track2Util.parseTrack2(null).cardNo);
        // Without '=' or D no card number is taken.
        assertNull(Track2Util.parseTrack2("41111111111111112512").cardNo);
    }

    @Test
    public void stringFilterKeepsDigitsEqualsAndD() {
        // Sentinels, other letters and spaces are dropped; digits, '=' and D stay.
        assertEquals("4111=2512D01", Track2Util.stringFilter(";4111=2512D01?x "));
    }
}
