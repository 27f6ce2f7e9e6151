// Stand-in for the terminal's pay SDK (not served by any registry): an APDU to send to a chip card.
package com.sunmi.pay.hardware.aidlv2.bean;

public class ApduSendV2 {
    public byte[] command;
    public short lc;
    public byte[] dataIn;
    public short le;
}
