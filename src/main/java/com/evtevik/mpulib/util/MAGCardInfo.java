package com.evtevik.mpulib.util;

import java.io.Serializable;

/**
 * A magnetic card's info, kept in CardInfo and so Serializable too.
 */
public class MAGCardInfo implements Serializable {
}
