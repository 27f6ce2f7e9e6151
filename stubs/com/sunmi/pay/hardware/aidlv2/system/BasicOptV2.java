// Stand-in for the terminal's pay SDK (not served by any registry): the terminal's basic service.
package com.sunmi.pay.hardware.aidlv2.system;

import android.os.RemoteException;

public interface BasicOptV2 {
    void buzzerOnDevice(int count, int freq, int time, int interval) throws RemoteException;
}
