/*
 * Splits a magnetic-stripe track 2 string into card number, four-digit expiry and three-digit
 * service code, returned in the SDK's CardInfo bean. stringFilter first strips all but digits, '='
 * and 'D', then parseTrack2 cuts the fields at the first separator.
 */
package com.evtevik.mpulib.util;

import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Track2Util {

    private static String TAG = Track2Util.class.getSimpleName();

    /**
     * Parse Track2 and get PAN, ExpDate and service code
     */
    public static com.sunmi.pay.hardware.aidl.bean.CardInfo parseTrack2(String track2) {

        Log.d(TAG, "track2 length:" + (track2 == null ? 0 : track2.length()));

        // A null input, or one shorter than 13 characters after trimming, yields an empty bean
        // rather than an error; the length is checked before filtering.
        if (null == track2 || track2.trim().length() < 13) {
            return new com.sunmi.pay.hardware.aidl.bean.CardInfo();
        }
        track2 = stringFilter(track2);
        int index = track2.indexOf("=");
        // 'D' is searched only when no '=' is present.
        if (index == -1) {
            index = track2.indexOf("D");
        }

        com.sunmi.pay.hardware.aidl.bean.CardInfo aCardInfo = new com.sunmi.pay.hardware.aidl.bean.CardInfo();
        // Without any separator, no field of the bean is set.
        if (index == -1) {
            return aCardInfo;
        }
        String cardNumber = "";
        if (track2.length() > index) {
            cardNumber = track2.substring(0, index);
        }

        String expiryDate = "";
        // A field is read when all its digits are there, so '4111111111111111=2512101' gives
        // expiry 2512 and service code 101.
        if (track2.length() >= index + 5) {
            expiryDate = track2.substring(index + 1, index + 5);
        }

        String serviceCode = "";
        if (track2.length() >= index + 8) {
            serviceCode = track2.substring(index + 5, index + 8);
        }
        Log.d(TAG, "cardNumber length:" + cardNumber.length() + " serviceCode:" + serviceCode);
        aCardInfo.cardNo = cardNumber;
        aCardInfo.expireDate = expiryDate;
        aCardInfo.serviceCode = serviceCode;

        return aCardInfo;
    }

    /**
     * Spaces and sentinel characters such as ';' and '?' are removed, so they never shift the
     * field offsets.
     */
    public static String stringFilter(String str) {
        String regEx = "[^0-9=D]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }
}
