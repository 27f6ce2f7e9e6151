// Stand-in for the terminal's pay SDK (not served by any registry): the card reader service.
package com.sunmi.pay.hardware.aidlv2.readcard;

import android.os.RemoteException;

import com.sunmi.pay.hardware.aidlv2.bean.ApduRecvV2;
import com.sunmi.pay.hardware.aidlv2.bean.ApduSendV2;

public interface ReadCardOptV2 {
    void checkCard(int cardType, CheckCardCallbackV2 callback, int timeout) throws RemoteException;

    void cancelCheckCard() throws RemoteException;

    int getCardExistStatus(int cardType) throws RemoteException;

    int apduCommand(int cardType, ApduSendV2 send, ApduRecvV2 recv) throws RemoteException;
}
