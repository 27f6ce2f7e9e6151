/*
 * Holds one magnetic-stripe card record as a serializable bean, read and set through one accessor
 * pair.
 */
package com.evtevik.mpulib.util;

import java.io.Serializable;

public class CardInfo implements Serializable{

    private MAGCardInfo MAGCardInfo;


    public MAGCardInfo getMAGCardInfo() {
        return MAGCardInfo;
    }

    public void setMAGCardInfo(MAGCardInfo MAGCardInfo) {
        this.MAGCardInfo = MAGCardInfo;
    }
}
