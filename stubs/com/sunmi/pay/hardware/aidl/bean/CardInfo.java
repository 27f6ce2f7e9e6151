// Stand-in for the terminal's pay SDK (not served by any registry): the card data that mpulib fills.
package com.sunmi.pay.hardware.aidl.bean;

public class CardInfo {
    public String cardNo;
    public String expireDate;
    public String serviceCode;
    public String track1;
    public String track2;
    public String track3;
    public String countryCode;
    public int cardType;
}
