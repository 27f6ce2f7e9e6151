/*
 * Receives a card read's outcome: card type, collected data and scheme on success, or an error
 * code and message.
 */
package com.evtevik.mpulib.readcard;

import com.evtevik.mpulib.model.MPUCardData;
import com.evtevik.mpulib.util.CardScheme;

public interface CheckCardListener {
    void onCheckCardSuccess(int cardType, MPUCardData mpuCardData, CardScheme cardScheme);

    void onCheckCardFail(int errorCode, String errorMsg);
}
