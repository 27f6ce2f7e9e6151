/*
 * Gives every CheckCardCallbackV2 callback an empty body, so a subclass can override only the card
 * events it needs. Magnetic, IC and RF card finds, their Ex variants and both error reports all
 * arrive here and are ignored by default.
 */
package com.evtevik.mpulib.util;

import android.os.Bundle;
import android.os.RemoteException;

import com.sunmi.pay.hardware.aidlv2.readcard.CheckCardCallbackV2;

public class CheckCardCallbackV2Wrapper extends CheckCardCallbackV2.Stub{
    @Override
    public void findMagCard(Bundle info) throws RemoteException {

    }

    @Override
    public void findICCard(String atr) throws RemoteException {

    }

    @Override
    public void findRFCard(String uuid) throws RemoteException {

    }

    /**
     * onError and onErrorEx drop the error unless a subclass overrides them.
     */
    @Override
    public void onError(int code, String message) throws RemoteException {

    }

    @Override
    public void findICCardEx(Bundle info) throws RemoteException {

    }

    @Override
    public void findRFCardEx(Bundle info) throws RemoteException {

    }

    @Override
    public void onErrorEx(Bundle info) throws RemoteException {

    }
}
