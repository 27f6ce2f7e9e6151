/*
 * Begins an already configured card read that reports to the given listener.
 */
package com.evtevik.mpulib.readcard;

public interface ReadCard {
    void onStartReadCardProcess(CheckCardListener callback);
}
