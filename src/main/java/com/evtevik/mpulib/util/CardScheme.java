/*
 * Lists three card schemes as enum constants: MPU, EMV and UNK.
 */
package com.evtevik.mpulib.util;

public enum CardScheme {
    MPU,
    EMV,
    UNK
}
