package com.evtevik.mpulib.model;

/**
 * The card data handed to CheckCardListener; fields a read did not reach stay null.
 */
public class MPUCardData {
    public String cardHolderName;
    public String pan;
    public String exp;
    public String track1;
    public String track2;
    public String track3;
    public String countryCode;
}
