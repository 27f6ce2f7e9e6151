/*
 * Holds the SDK card-reader and basic-device handles in static fields that initSDKService sets.
 * ReadCardProcess reads them directly, so initSDKService must run before any card read.
 */
package com.evtevik.mpulib;

import com.sunmi.pay.hardware.aidlv2.readcard.ReadCardOptV2;
import com.sunmi.pay.hardware.aidlv2.system.BasicOptV2;

public class InitSDK {

    private static InitSDK instance = null;

    public static ReadCardOptV2 readCardOptV2;
    public static BasicOptV2 basicOptV2;

    private InitSDK() {
    }

    public static InitSDK getInstance(){
        if(instance==null){
            instance = new InitSDK();
        }
        return instance;
    }

    public void initSDKService(ReadCardOptV2 readCard, BasicOptV2 basic){
        readCardOptV2 = readCard;
        basicOptV2 = basic;
    }

}
