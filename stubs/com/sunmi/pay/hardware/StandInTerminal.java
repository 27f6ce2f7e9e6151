// Stand-in for the card terminal (a device, not rebuilt here): its reader and basic services work
// over the one card that the caller puts in front of it.
package com.sunmi.pay.hardware;

import android.os.Bundle;
import android.os.RemoteException;

import com.sunmi.pay.hardware.aidl.AidlConstants.CardType;
import com.sunmi.pay.hardware.aidlv2.bean.ApduRecvV2;
import com.sunmi.pay.hardware.aidlv2.bean.ApduSendV2;
import com.sunmi.pay.hardware.aidlv2.readcard.CheckCardCallbackV2;
import com.sunmi.pay.hardware.aidlv2.readcard.ReadCardOptV2;
import com.sunmi.pay.hardware.aidlv2.system.BasicOptV2;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HexFormat;

public class StandInTerminal implements ReadCardOptV2, BasicOptV2 {

    private static final byte[] SELECT = {0x00, (byte) 0xA4, 0x04, 0x00};
    private static final byte[] READ_TRACK = {(byte) 0x80, 0x0C};

    /** The card type's bit value, 0 when no card is in front. */
    private int cardType;
    /** The chip card's ATR or the contactless card's UID. */
    private String id;
    private byte[] aid;
    private String[] tracks;

    public void insertMagCard(String track1, String track2, String track3) {
        put(CardType.MAGNETIC, null, null, track1, track2, track3);
    }

    public void insertChipCard(String atr, String aidHex, String track1, String track2, String track3) {
        put(CardType.IC, atr, aidHex, track1, track2, track3);
    }

    public void tapCard(String uid) {
        put(CardType.NFC, uid, null);
    }

    public void removeCard() {
        cardType = 0;
    }

    private void put(CardType type, String id, String aidHex, String... tracks) {
        this.cardType = type.getValue();
        this.id = id;
        this.aid = aidHex == null ? null : HexFormat.of().parseHex(aidHex);
        this.tracks = tracks;
    }

    @Override
    public void checkCard(int cardTypes, CheckCardCallbackV2 callback, int timeout) throws RemoteException {
        // This class answers at once and never waits out the timeout, which appears only in the
        // error text; found-card callbacks also arrive before checkCard returns, whereas the
        // device reader reports a card asynchronously.
        if ((cardType & cardTypes) == 0) {
            callback.onError(-1, "No card within " + timeout + " s");
        } else if (cardType == CardType.MAGNETIC.getValue()) {
            Bundle info = new Bundle();
            info.putString("TRACK1", tracks[0]);
            info.putString("TRACK2", tracks[1]);
            info.putString("TRACK3", tracks[2]);
            callback.findMagCard(info);
        } else if (cardType == CardType.IC.getValue()) {
            callback.findICCard(id);
        } else {
            callback.findRFCard(id);
        }
    }

    @Override
    public void cancelCheckCard() throws RemoteException {
        // Only prints; the device service would stop a running card check.
        System.out.println("Terminal: card check cancelled");
    }

    @Override
    public int getCardExistStatus(int cardType) throws RemoteException {
        return (this.cardType & cardType) != 0 ? 2 : 1;
    }

    /** Answers SELECT by name and READ TRACK (80 0C 0n 00) from the chip card's own data. */
    @Override
    public int apduCommand(int cardType, ApduSendV2 send, ApduRecvV2 recv) throws RemoteException {
        if (this.cardType != CardType.IC.getValue() || cardType != this.cardType) {
            return -1;
        }
        byte[] header = send.command;
        int sw = 0x6D00;
        recv.outData = new byte[0];
        if (Arrays.equals(header, SELECT)) {
            sw = Arrays.equals(send.dataIn, aid) ? 0x9000 : 0x6A82;
        } else if (Arrays.equals(Arrays.copyOf(header, 2), READ_TRACK)) {
            int track = header[2];
            if (track >= 1 && track <= tracks.length && tracks[track - 1] != null) {
                recv.outData = tracks[track - 1].getBytes(StandardCharsets.ISO_8859_1);
                sw = 0x9000;
            } else {
                sw = 0x6A83;
            }
        }
        recv.swa = (byte) (sw >> 8);
        recv.swb = (byte) sw;
        return recv.outData.length;
    }

    @Override
    public void buzzerOnDevice(int count, int freq, int time, int interval) throws RemoteException {
        // Only prints; on the device this call sounds the buzzer, and interval is ignored here.
        System.out.println("Terminal: beep x" + count + ", " + freq + " Hz, " + time + " ms");
    }
}
