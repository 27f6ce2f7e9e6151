/*
 * Runs as a JUnit test under Robolectric with one StandInTerminal, placing four cards one after
 * another and starting a read through ReadCardProcess after each. Each insert or tap overwrites
 * the card held before, so every check sees only the card placed just ahead of it. Results go only
 * to standard output; nothing is asserted, so a failed read still lets the test pass.
 */
package com.evtevik.mpulib.example;

import com.evtevik.mpulib.InitSDK;
import com.evtevik.mpulib.model.MPUCardData;
import com.evtevik.mpulib.readcard.CheckCardListener;
import com.evtevik.mpulib.readcard.ReadCardProcess;
import com.evtevik.mpulib.util.CardScheme;
import com.sunmi.pay.hardware.StandInTerminal;
import com.sunmi.pay.hardware.aidl.AidlConstants.CardType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Does what a POS app does: hands the terminal's services to InitSDK, then checks cards of each
 * kind on the stand-in terminal and prints what the listener gets. Run by the README's example command.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadCardExample {

    /**
     * With the shown enum this is 1 | 2 | 4 = 7, so the reader may report a swiped, inserted or
     * tapped card.
     */
    private static final int ALL_CARD_TYPES = CardType.MAGNETIC.getValue() | CardType.IC.getValue() | CardType.NFC.getValue();

    @Test
    public void readCards() {
        StandInTerminal terminal = new StandInTerminal();
        // The same terminal fills both service arguments, so card reads and buzzer calls land on
        // one object; setup happens once, ahead of all four reads.
        InitSDK.getInstance().initSDKService(terminal, terminal);

        // Arguments are the ATR, the MPU application id the SELECT must match, then tracks 1 to 3,
        // which the terminal returns for READ TRACK 1 to 3.
        terminal.insertChipCard("3B6F00008031E06B", "A0000004820000000000",
                "%B9505123456789012^AUNG/KYAW^2812101000000?",
                ";9505123456789012=2812101123456?", ";019505123456789012=0000?");
        check("MPU chip card");

        // A different application id with empty tracks; the tests show such a chip card comes back
        // as EMV.
        terminal.insertChipCard("3B6F00008031E06B", "A0000000031010", "", "", "");
        check("EMV chip card");

        // A magnetic card has no ATR or AID; its three tracks reach the listener through the
        // reader's Bundle.
        terminal.insertMagCard("B9505987654321098^SU/MYAT^27061010000",
                "9505987654321098=27061011234", "019505987654321098=0000");
        check("Magnetic stripe card");

        // A tapped card carries only a UID, and the tests show no APDU is sent for it.
        terminal.tapCard("04A1B2C3D4");
        check("Contactless card");
    }

    private static void check(String card) {
        System.out.println("== " + card);
        // Arguments are the card-type mask, the prompt, the timeout handed on to the reader, and
        // whether a swipe is accepted; with false a magnetic card ends in onCheckCardFail.
        ReadCardProcess.getInstance().startReadCard(ALL_CARD_TYPES, "Insert, swipe or tap a card", 60, true)
                .onStartReadCardProcess(new CheckCardListener() {
                    @Override
                    public void onCheckCardSuccess(int cardType, MPUCardData data, CardScheme cardScheme) {
                        System.out.println("card type " + cardType + ", scheme " + cardScheme);
                        System.out.println("pan " + data.pan + ", exp " + data.exp + ", holder " + data.cardHolderName);
                        System.out.println("track1 " + data.track1);
                        System.out.println("track2 " + data.track2);
                        System.out.println("track3 " + data.track3);
                    }

                    @Override
                    public void onCheckCardFail(int errorCode, String errorMsg) {
                        System.out.println("failed: " + errorCode + " " + errorMsg);
                    }
                });
    }
}
