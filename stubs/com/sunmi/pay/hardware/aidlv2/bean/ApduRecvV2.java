// Stand-in for the terminal's pay SDK (not served by any registry): a chip card's answer to an APDU.
package com.sunmi.pay.hardware.aidlv2.bean;

public class ApduRecvV2 {
    public byte[] outData;
    public byte swa;
    public byte swb;
}
