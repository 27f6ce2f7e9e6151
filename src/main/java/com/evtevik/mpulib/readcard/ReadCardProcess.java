/*
 * Drives one card read on the payment terminal through the SDK handles stored in InitSDK.
 * startReadCard returns a ReadCard whose onStartReadCardProcess stores the listener and
 * magnetic-stripe flag, then checkCard hands checkCardCallBack to the reader. The callback records
 * the detected cardType and branches. A magnetic stripe is parsed from the track bundle. An IC
 * card gets an application select and up to three track-read APDUs. A contactless card is reported
 * at once as EMV. Results build up in the shared mpuCardData and reach the caller only through the
 * listener.
 */
package com.evtevik.mpulib.readcard;

import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.sunmi.pay.hardware.aidl.AidlConstants;
import com.sunmi.pay.hardware.aidl.bean.CardInfo;
import com.sunmi.pay.hardware.aidlv2.bean.ApduRecvV2;
import com.sunmi.pay.hardware.aidlv2.bean.ApduSendV2;
import com.sunmi.pay.hardware.aidlv2.readcard.CheckCardCallbackV2;
import com.evtevik.mpulib.InitSDK;
import com.evtevik.mpulib.model.MPUCardData;
import com.evtevik.mpulib.util.ByteUtil;
import com.evtevik.mpulib.util.CardScheme;
import com.evtevik.mpulib.util.CheckCardCallbackV2Wrapper;
import com.evtevik.mpulib.util.Track2Util;
import com.evtevik.mpulib.util.TrackEncrypt;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReadCardProcess {

    private static String TAG = ReadCardProcess.class.getSimpleName();
    /**
     * Set by the find callbacks and passed to apduCommand, so the APDUs go to the interface that
     * was detected.
     */
    private int cardType;
    /**
     * Filled step by step by the track handlers; this same object is handed to the listener on
     * success.
     */
    private MPUCardData mpuCardData;
    private static ReadCardProcess instance = null;
    /**
     * Copied in when the read starts; when false, a magnetic swipe is reported as a failure
     * instead of being parsed.
     */
    private boolean isMagEnable = false;
    private CheckCardListener listener;

    private ReadCardProcess() {
        mpuCardData = new MPUCardData();
    }

    /**
     * Builds a new instance and overwrites the stored one on every call, so each read starts with
     * an empty MPUCardData and no listener.
     */
    public static ReadCardProcess getInstance() {
        instance = new ReadCardProcess();
        return instance;
    }

    /**
     * Nothing touches the reader until the returned ReadCard's onStartReadCardProcess runs; the
     * captured cardType, timeOut and isMagEnable are applied then.
     */
    public ReadCard startReadCard(int cardType, String alert, int timeOut, boolean isMagEnable) {
        return new ReadCard() {
            @Override
            public void onStartReadCardProcess(CheckCardListener callback) {
                // The listener is stored before checkCard because every callback and failure path
                // reports through it; calling checkCard directly relies on a listener already
                // stored here.
                listener = callback;
                ReadCardProcess.this.isMagEnable = isMagEnable;
                checkCard(cardType, timeOut);
            }
        };
    }

    public void cancelCheckCard() throws RemoteException {
        Log.d(TAG, "Canceled Check Card!");
        InitSDK.readCardOptV2.cancelCheckCard();

    }

    /**
     * Asks the SDK for the presence status of the IC slot only, and returns 0 when the remote call
     * throws.
     */
    public int checkCardExit() {
        int retC = 0;
        try {
            retC = InitSDK.readCardOptV2.getCardExistStatus(AidlConstants.CardType.IC.getValue());
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return retC;
    }

    /**
     * A RemoteException here is reported to the listener as a failed read.
     */
    public void checkCard(int cardType, int timeOut) {
        Log.d(TAG, "Start Waiting Card!");
        try {
            InitSDK.readCardOptV2.checkCard(cardType, checkCardCallBack, timeOut);
        } catch (RemoteException e) {
            e.printStackTrace();
            listener.onCheckCardFail(-1, "Card read failed!");
        }
    }

    /**
     * Each callback records the interface in cardType before any parsing or APDU, because
     * handleICCard and sendTrackCommand send their commands to that type.
     */
    private CheckCardCallbackV2 checkCardCallBack = new CheckCardCallbackV2Wrapper() {
        @Override
        public void findMagCard(Bundle info) throws RemoteException {
            super.findMagCard(info);
            // cardType is recorded even when magnetic stripes are refused.
            cardType = AidlConstants.CardType.MAGNETIC.getValue();
            if (isMagEnable) {
                handleMagCard(info);
            } else {
                //notify caller that magnetic stripe is not allowed here
                listener.onCheckCardFail(-1, "MagStripe is not allowed!");
            }
            Log.d(TAG, "Find MAG");
        }

        @Override
        public void findICCard(String atr) throws RemoteException {
            super.findICCard(atr);
            // Sounds the device buzzer before the APDU exchange; the arguments go straight to the
            // SDK.
            InitSDK.basicOptV2.buzzerOnDevice(1, 2750, 200, 0);
            cardType = AidlConstants.CardType.IC.getValue();
            handleICCard();
            Log.d(TAG, "Find IC");
        }

        @Override
        public void findRFCard(String uuid) throws RemoteException {
            super.findRFCard(uuid);
            InitSDK.basicOptV2.buzzerOnDevice(1, 2750, 200, 0);
            cardType = AidlConstants.CardType.NFC.getValue();
            Log.d(TAG, "Find RF");
            // No data is read for contactless cards, so nothing has been written into mpuCardData
            // at this point.
            listener.onCheckCardSuccess(cardType,mpuCardData,CardScheme.EMV);
        }

        @Override
        public void onError(int code, String message) throws RemoteException {
            super.onError(code, message);
            listener.onCheckCardFail(code,message);
            Log.e(TAG, "On Error " + code + ":" + message);
        }
    };

    private void handleMagStripeCard(Bundle info) {

    }

    private void handleMagCard(Bundle info) {
        // Bundle.getString gives null for a missing track, which the length logs and checks below
        // allow for.
        String track1 = info.getString("TRACK1");
        String track2 = info.getString("TRACK2");
        String track3 = info.getString("TRACK3");

        Log.d(TAG, "track1 length:" + (track1 == null ? 0 : track1.length()));
        Log.d(TAG, "track2 length:" + (track2 == null ? 0 : track2.length()));
        Log.d(TAG, "track3 length:" + (track3 == null ? 0 : track3.length()));

        if (null != track1 && track1.length() > 0) {
            // Track 1 fields are split on '^' and the second field is taken as the card-holder
            // name; for example, "%B1234^DOE/J^2512" gives "DOE/J".
            String[] arr = track1.split("\\^");

            if (arr.length >= 2) {
                String cardHolderName = arr[1];
                Log.d(TAG, "cardHolderName length:" + cardHolderName.length());

                mpuCardData.cardHolderName = cardHolderName;
            }
        }

        // Track2Util supplies the card number and expiry from track 2; the raw tracks and type are
        // then added so fillCardDataInfo(CardInfo) can encrypt them.
        CardInfo cardInfo = Track2Util.parseTrack2(track2);
        cardInfo.track1 = track1;
        cardInfo.track2 = track2;
        cardInfo.track3 = track3;
        cardInfo.cardType = AidlConstants.CardType.MAGNETIC.getValue();

        // Only a card number of 13 to 19 characters counts as a successful read; a 16-digit number
        // passes, while a null or 12-character one fails.
        if (null != cardInfo.cardNo && cardInfo.cardNo.length() >= 13 && cardInfo.cardNo.length() <= 19) {
            fillCardDataInfo(cardInfo);
            listener.onCheckCardSuccess(cardType,mpuCardData,CardScheme.MPU);
        } else {
            listener.onCheckCardFail(-1, "Card read failed!");
        }
    }

    private void handleICCard() {

        // The select APDU is built from hex: header 00A40400, Lc 0x0A for the 10 bytes of data,
        // and Le 00.
        String cmdCommand = "00A40400";
        String lc = "0A";
        String data = "A0000004820000000000";
        String le = "00";

        ApduSendV2 send = new ApduSendV2();

        send.command = ByteUtil.hexStr2Bytes(cmdCommand);
        send.lc = Short.parseShort(lc, 16);
        send.dataIn = ByteUtil.hexStr2Bytes(data);
        send.le = Short.parseShort(le, 16);

        try {
            ApduRecvV2 recv = new ApduRecvV2();
            // A negative return means the exchange itself failed; otherwise the status bytes
            // decide between MPU and EMV.
            int ret = InitSDK.readCardOptV2.apduCommand(cardType, send, recv);

            if (ret < 0) {
                listener.onCheckCardFail(ret, "Card read failed!");
                Log.d(TAG, "MPU init APDU command failed,code:" + ret);

            } else {

                Log.d(TAG, "MPU init APDU command success,recv:" + ByteUtil.bytes2HexStr(recv.outData));

                byte swa = recv.swa;
                byte swb = recv.swb;

                // Only SW1 is compared; SWB is logged but takes no part in the decision.
                String sw = ByteUtil.byte2HexStr(swa);

                Log.d(TAG, "SWA:" + swa + "SWB:" + swb);

                // SW1 0x90: the application was selected, so read the MPU tracks; otherwise treat as EMV
                if (TextUtils.equals(sw, "90")) {

                    // The reads stop at the first one that fails, which has already told the
                    // listener; success is reported only when every track was stored.
                    if (!sendTrackCommand(1, "800C0100", "80")
                            || !sendTrackCommand(2, "800C0200", "80")
                            || !sendTrackCommand(3, "800C0300", "80")) {
                        return;
                    }

                    // sendTrackCommand still returns true when its handling threw, so this check
                    // is what catches a track left null.
                    if (null == mpuCardData.track1 || null == mpuCardData.track2 || null == mpuCardData.track3) {
                        listener.onCheckCardFail(-1, "Failed at tracks");
                    } else {
                        listener.onCheckCardSuccess(cardType, mpuCardData,CardScheme.MPU);
                    }
                } else {
                    Log.d(TAG, "****Found EMV Card!*****");
                    listener.onCheckCardSuccess(cardType, mpuCardData,CardScheme.EMV);
                }
            }

        } catch (Exception e) {
            // Exceptions are printed and reported to the listener as a failed read.
            e.printStackTrace();
            listener.onCheckCardFail(-1, "Card read failed!");
        }
    }

    /**
     * P1 of the command picks the track (01, 02, 03); Le 0x80 asks for up to 128 bytes.
     * Returns false once the listener has been told that the read failed.
     */
    private boolean sendTrackCommand(int track, String command, String le) {

        Log.d(TAG, "---------TRACK " + track + "-----------");
        // Only the command header and Le are set; no Lc or data goes with a track read.
        ApduSendV2 send = new ApduSendV2();
        send.command = ByteUtil.hexStr2Bytes(command);
        send.le = Short.parseShort(le, 16);

        Log.d(TAG, send.toString());

        try {
            ApduRecvV2 recv = new ApduRecvV2();
            int ret = InitSDK.readCardOptV2.apduCommand(cardType, send, recv);
            if (ret < 0) {
                String errorMsg = "Failed at track-" + track + "!";
                listener.onCheckCardFail(ret, errorMsg);
                Log.d(TAG, "track " + track + "  command failed,code:" + ret);
                return false;

            } else {
                Log.d(TAG, "track " + track + "  command success");
                // Decodes the response into mpuCardData; an exception here or from the APDU is
                // printed and the method still returns true.
                fillCardDataInfo(track, recv);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    private void setTrack1Data(String track1) {
        // Group 2 comes from the "%B<digits>|name||" form and group 3 from a "^name^" field, so
        // whichever matched becomes the name. For example, "^DOE/J^2512101?" gives "DOE/J" through
        // group 3. When nothing matches, the name is left unchanged.
        String r1 = "^%B([0-9]{1,19})\\|([^\\^]{2,26})\\|\\||\\^([^\\^]{2,26})\\^([0-9]{4}|\\([0-9]{3}|\\^)([^\\?]+)\\?";
        Pattern p = Pattern.compile(r1);
        Matcher m = p.matcher(track1);
        if (m.find()) {
            System.out.println("The group 2 CardHolderName is " + (m.group(2) == null ? "not matched" : "matched"));
            System.out.println("The group 3 CardHolderName is " + (m.group(3) == null ? "not matched" : "matched"));

            if (m.group(2) == null) {
                mpuCardData.cardHolderName = m.group(3);
            } else {
                mpuCardData.cardHolderName = m.group(2);
            }
        } else {
            System.out.println("The group 1 PAN is not matches");
        }
    }


    private boolean setPanAndExpDate(String track2) {
        // Example: ";1234567890123456=2512101?" gives group 1 "1234567890123456", group 2 "2512",
        // group 3 "101" and an empty group 4. Group 2 can also be a lone '='.
        String r = "^\\;([0-9]{1,19})\\=([0-9]{4}|\\=)([0-9]{3}|\\=)([^\\?]*)\\?";
        Pattern p = Pattern.compile(r);
        Matcher m = p.matcher(track2);
        if (m.find()) {
            System.out.println("The group 1 PAN is matched");
            System.out.println("The group 2 EXP is matched");

            mpuCardData.pan = m.group(1);
            mpuCardData.exp = m.group(2);
            return true;
        } else {
            return false;
        }
    }

    private void fillCardDataInfo(int track, ApduRecvV2 recv) {
        // Each pair of hex digits is parsed back into one char, so the bytes 3B 31 give ";1".
        byte[] outData = recv.outData;
        String hexOut = ByteUtil.bytes2HexStr(outData);
        Log.d(TAG, "HEX length:" + hexOut.length());
        StringBuilder output = new StringBuilder();
        for (int i = 0; i < hexOut.length(); i += 2) {
            String str = hexOut.substring(i, i + 2);
            output.append((char) Integer.parseInt(str, 16));
        }

        switch (track) {
            case 1:
                Log.d(TAG, "plain track1 length:" + output.length());

                mpuCardData.track1 = output.toString();

                //parse track1 and look for the card-holder name in plain text
                setTrack1Data(mpuCardData.track1);

                Log.d(TAG, "track1 stored");
                break;
            case 2:
                Log.d(TAG, "plain track2 length:" + output.length());

                // Padding works on the filtered string, while the PAN and expiry pattern below
                // runs on the unfiltered output. A 20-character filtered string gets 17 '0's
                // appended; a 40-character one is cut to its first 37.
                StringBuilder mDecodeData = new StringBuilder(Track2Util.stringFilter(output.toString()));

                // cut or pad with '0' to exactly 37 characters
                if (mDecodeData.length() >= 37) {

                    String res = TextUtils.substring(mDecodeData.toString(), 0, 37);
                    mDecodeData = new StringBuilder(res);
                } else {
                    while (mDecodeData.length() != 37) {
                        mDecodeData.append("0");
                    }
                }
                //now fill origin pan number and exp date

                if (setPanAndExpDate(output.toString())) {
                    //fill encrypted track-2
                    mpuCardData.track2 = TrackEncrypt.trackEncrypt(mDecodeData.toString());
                }

                //convert D to = for mpu format
                mpuCardData.track2 = mpuCardData.track2.replace("D", "=");

                Log.d(TAG, "track2 stored");
                break;
            case 3:
                // Tracks 1 and 3 are stored as decoded plain text on this path; only track 2 is
                // encrypted.
                mpuCardData.track3 = output.toString();
                Log.d(TAG, "track3 stored");
                break;
            default:
                break;
        }
    }

    /**
     * Used on the magnetic path. The expiry is cut to its first four characters, so "251231"
     * becomes "2512". Each non-empty track is encrypted before it is stored, and a null or empty
     * track leaves its field as it was.
     */
    private void fillCardDataInfo(CardInfo cardInfo) {

        if (null != cardInfo.expireDate && cardInfo.expireDate.length() > 4) {
            cardInfo.expireDate = cardInfo.expireDate.substring(0, 4);
        }

        mpuCardData.pan = cardInfo.cardNo;
        mpuCardData.exp = cardInfo.expireDate;

        String track1 = cardInfo.track1;
        if (null != track1 && track1.length() > 0) {
            mpuCardData.track1 = TrackEncrypt.trackEncrypt(track1);
        }

        String track2 = cardInfo.track2;
        if (null != track2 && track2.length() > 0) {
            mpuCardData.track2 = TrackEncrypt.trackEncrypt(track2);
        }

        String track3 = cardInfo.track3;
        if (null != track3 && track3.length() > 0) {
            mpuCardData.track3 = TrackEncrypt.trackEncrypt(track3);
        }

        mpuCardData.countryCode = cardInfo.countryCode;
    }
}
