// Stand-in for the terminal's pay SDK (not served by any registry): the card types that mpulib uses.
package com.sunmi.pay.hardware.aidl;

public class AidlConstants {

    /** Bit values, ORed together into checkCard's card types. */
    public enum CardType {
        MAGNETIC(1),
        IC(2),
        NFC(4);

        private final int value;

        CardType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
