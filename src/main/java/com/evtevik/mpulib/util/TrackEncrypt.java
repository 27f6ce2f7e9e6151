/*
 * Returns the track string given to trackEncrypt exactly as passed.
 */
package com.evtevik.mpulib.util;

public class TrackEncrypt {

    public static String trackEncrypt(String track) {
        return track;
    }

}
