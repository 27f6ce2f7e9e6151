/*
 * Tests ReadCardProcess against a recording Terminal: each test places a card, hands InitSDK a
 * reader plus that terminal, starts a read for all card types and asserts what Result captured and
 * which calls reached the terminal. The recorded calls fix the order for an MPU chip card: a beep,
 * SELECT by AID, then READ TRACK 1, 2 and 3. JUnit builds a new test instance per method, so the
 * terminal and its call list start empty in every test, while InitSDK and ReadCardProcess are
 * fetched through getInstance and set up again inside each check.
 */
package com.evtevik.mpulib.readcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.RemoteException;

import com.evtevik.mpulib.InitSDK;
import com.evtevik.mpulib.model.MPUCardData;
import com.evtevik.mpulib.util.ByteUtil;
import com.evtevik.mpulib.util.CardScheme;
import com.sunmi.pay.hardware.StandInTerminal;
import com.sunmi.pay.hardware.aidl.AidlConstants.CardType;
import com.sunmi.pay.hardware.aidlv2.bean.ApduRecvV2;
import com.sunmi.pay.hardware.aidlv2.bean.ApduSendV2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReadCardProcessTest {

    private static final int ALL_CARD_TYPES = CardType.MAGNETIC.getValue() | CardType.IC.getValue() | CardType.NFC.getValue();
    private static final String MPU_AID = "A0000004820000000000";
    private static final String TRACK1 = "%B9505123456789012^AUNG/KYAW^2812101000000?";

    /** Records what the terminal was asked besides reading: beeps, APDU headers, cancels. */
    private static class Terminal extends StandInTerminal {
        /**
         * Only the four-byte header is recorded, not dataIn, so a SELECT shows as "00A40400" and
         * READ TRACK 2 as "800C0200".
         */
        final List<String> calls = new ArrayList<>();

        @Override
        public int apduCommand(int cardType, ApduSendV2 send, ApduRecvV2 recv) throws RemoteException {
            calls.add(ByteUtil.bytes2HexStr(send.command));
            // Passing on to StandInTerminal keeps the card answering while the header is logged.
            return super.apduCommand(cardType, send, recv);
        }

        @Override
        public void buzzerOnDevice(int count, int freq, int time, int interval) {
            // Records without calling super, so no beep line is printed.
            calls.add("beep");
        }

        @Override
        public void cancelCheckCard() {
            calls.add("cancel");
        }
    }

    /**
     * Success fields stay 0 or null when only a failure arrives; failures keeps "code message"
     * strings so a test can assert none or exactly one.
     */
    private static class Result implements CheckCardListener {
        int cardType;
        MPUCardData data;
        CardScheme scheme;
        final List<String> failures = new ArrayList<>();

        @Override
        public void onCheckCardSuccess(int cardType, MPUCardData mpuCardData, CardScheme cardScheme) {
            this.cardType = cardType;
            this.data = mpuCardData;
            this.scheme = cardScheme;
        }

        @Override
        public void onCheckCardFail(int errorCode, String errorMsg) {
            failures.add(errorCode + " " + errorMsg);
        }
    }

    private final Terminal terminal = new Terminal();

    /**
     * The reader serves card reads and the second service receives the beep, which lets a test
     * give them apart. Results are asserted right after the call, which relies on StandInTerminal
     * calling back before checkCard returns.
     */
    private Result check(StandInTerminal reader, boolean isMagEnable) {
        InitSDK.getInstance().initSDKService(reader, terminal);
        Result result = new Result();
        // Timeout 30 reaches the reader; readerErrorIsPassedOn sees it in "No card within 30 s".
        ReadCardProcess.getInstance().startReadCard(ALL_CARD_TYPES, "", 30, isMagEnable).onStartReadCardProcess(result);
        return result;
    }

    private Result check() {
        return check(terminal, true);
    }

    @Test
    public void servicesHandedInAreTheOnesUsed() {
        StandInTerminal reader = new StandInTerminal();
        reader.tapCard("04A1B2C3");
        Result result = check(reader, true);
        assertEquals(4, result.cardType);
        // The beep lands on terminal although the card came from reader, and no APDU is sent for a
        // contactless card.
        assertEquals(List.of("beep"), terminal.calls);
    }

    @Test
    public void readsMpuChipCard() {
        terminal.insertChipCard("3B6F", MPU_AID, TRACK1, ";9505123456789012=2812101123456?", ";0195=0000?");
        Result result = check();
        assertEquals(List.of("beep", "00A40400", "800C0100", "800C0200", "800C0300"), terminal.calls);
        assertEquals(2, result.cardType);
        assertEquals(CardScheme.MPU, result.scheme);
        assertEquals(TRACK1, result.data.track1);
        assertEquals("AUNG/KYAW", result.data.cardHolderName);
        // Track 2 loses its ';' and '?' and is right-padded with zeros to 37: 17 characters up to
        // '=' plus 13 digits make 30, so 7 zeros are added.
        assertEquals("9505123456789012=28121011234560000000", result.data.track2);
        assertEquals("9505123456789012", result.data.pan);
        // The expiry is the four digits after the separator, 2812 here.
        assertEquals("2812", result.data.exp);
        // Track 3 is passed on as the card returns it, sentinels included.
        assertEquals(";0195=0000?", result.data.track3);
        assertEquals(List.of(), result.failures);
    }

    @Test
    public void chipTrack2IsCutTo37WithDMadeEquals() {
        // A track 1 using '|' separators still yields the name between the first two.
        terminal.insertChipCard("3B6F", MPU_AID, "%B9505123456789012|AUNG KYAW||",
                ";9505123456789012=2812101D123456789012345678901?", "");
        Result result = check();
        // The 46-character filtered track is cut to 37 (17 plus "2812101D123456789012") and the D
        // then becomes '='.
        assertEquals("9505123456789012=2812101=123456789012", result.data.track2);
        assertEquals("AUNG KYAW", result.data.cardHolderName);
    }

    @Test
    public void chipCardWithoutMpuApplicationIsEmv() {
        terminal.insertChipCard("3B6F", "A0000000031010", "", "", "");
        Result result = check();
        // SELECT gets 6A82 for a missing application, so no track is read and the scheme is EMV.
        assertEquals(List.of("beep", "00A40400"), terminal.calls);
        assertEquals(2, result.cardType);
        assertEquals(CardScheme.EMV, result.scheme);
    }

    @Test
    public void chipReadFailuresReachTheListener() {
        StandInTerminal selectFails = new StandInTerminal() {
            @Override
            public int apduCommand(int cardType, ApduSendV2 send, ApduRecvV2 recv) {
                // A negative return from SELECT becomes the error code, with "Card read failed!"
                // as message.
                return -7;
            }
        };
        selectFails.insertChipCard("3B6F", MPU_AID, "", "", "");
        assertEquals(List.of("-7 Card read failed!"), check(selectFails, true).failures);

        StandInTerminal track2Fails = new StandInTerminal() {
            @Override
            public int apduCommand(int cardType, ApduSendV2 send, ApduRecvV2 recv) throws RemoteException {
                // command[2] is P1, the track number, so only READ TRACK 2 fails; SELECT has P1
                // 0x04.
                return send.command[2] == 2 ? -3 : super.apduCommand(cardType, send, recv);
            }
        };
        track2Fails.insertChipCard("3B6F", MPU_AID, TRACK1, ";9505123456789012=2812101123456?", "");
        assertEquals(List.of("-3 Failed at track-2!"), check(track2Fails, true).failures);

        // A track 2 without ';' and '?' ends in -1 "Failed at tracks" with no scheme, unlike the
        // wrapped track 2 above.
        terminal.insertChipCard("3B6F", MPU_AID, TRACK1, "9505123456789012=2812101123456", "");
        Result unset = check();
        assertNull(unset.scheme);
        assertEquals(List.of("-1 Failed at tracks"), unset.failures);
    }

    @Test
    public void readsMagneticStripeCard() {
        // Magnetic tracks come without sentinels and are passed on unchanged.
        terminal.insertMagCard("B9505987654321098^SU/MYAT^27061010000", "9505987654321098=27061011234", "0195=0000");
        Result result = check();
        assertEquals(1, result.cardType);
        assertEquals(CardScheme.MPU, result.scheme);
        assertEquals("9505987654321098", result.data.pan);
        assertEquals("2706", result.data.exp);
        assertEquals("SU/MYAT", result.data.cardHolderName);
        assertEquals("B9505987654321098^SU/MYAT^27061010000", result.data.track1);
        assertEquals("9505987654321098=27061011234", result.data.track2);
        assertEquals("0195=0000", result.data.track3);
    }

    @Test
    public void magneticPanMustHave13To19Digits() {
        // Bounds traced: 12 digits fail, 13 and 19 pass, 20 fail.
        assertEquals(List.of("-1 Card read failed!"), checkMagPan("950512345678").failures);
        assertEquals("9505123456789", checkMagPan("9505123456789").data.pan);
        assertEquals("9505123456789012345", checkMagPan("9505123456789012345").data.pan);
        assertEquals(List.of("-1 Card read failed!"), checkMagPan("95051234567890123456").failures);
    }

    private Result checkMagPan(String pan) {
        terminal.insertMagCard("", pan + "=2706101", "");
        return check();
    }

    @Test
    public void magneticStripeNotAllowed() {
        terminal.insertMagCard("", "9505987654321098=27061011234", "");
        // isMagEnable false rejects a swiped card with -1 before any success call.
        Result result = check(terminal, false);
        assertNull(result.scheme);
        assertEquals(List.of("-1 MagStripe is not allowed!"), result.failures);
    }

    @Test
    public void readsContactlessCardAsEmv() {
        terminal.tapCard("04A1B2C3");
        Result result = check();
        assertEquals(List.of("beep"), terminal.calls);
        assertEquals(4, result.cardType);
        assertEquals(CardScheme.EMV, result.scheme);
    }

    @Test
    public void readerErrorIsPassedOn() {
        // No card is placed, so the terminal's onError code and message reach the listener
        // unchanged.
        Result result = check();
        assertNull(result.scheme);
        assertEquals(List.of("-1 No card within 30 s"), result.failures);
    }

    @Test
    public void cancelReachesTheReader() throws RemoteException {
        InitSDK.getInstance().initSDKService(terminal, terminal);
        // Cancelling goes straight to the reader's cancelCheckCard.
        ReadCardProcess.getInstance().cancelCheckCard();
        assertEquals(List.of("cancel"), terminal.calls);
    }

    @Test
    public void checkCardExitGivesTheChipSlotStatus() {
        InitSDK.getInstance().initSDKService(terminal, terminal);
        terminal.insertChipCard("3B6F", MPU_AID, "", "", "");
        // The terminal gives 2 when a matching card is present and 1 once it is removed;
        // checkCardExit returns that value.
        assertEquals(2, ReadCardProcess.getInstance().checkCardExit());
        terminal.removeCard();
        assertEquals(1, ReadCardProcess.getInstance().checkCardExit());

        InitSDK.getInstance().initSDKService(new StandInTerminal() {
            @Override
            public int getCardExistStatus(int cardType) throws RemoteException {
                throw new RemoteException();
            }
        }, terminal);
        // A RemoteException from the reader gives 0 instead of propagating.
        assertEquals(0, ReadCardProcess.getInstance().checkCardExit());
    }
}
