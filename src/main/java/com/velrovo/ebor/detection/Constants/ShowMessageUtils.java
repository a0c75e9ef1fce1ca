/*
 * Integer codes for dismissing (0) or showing (1) a message.
 */
package com.velrovo.ebor.detection.Constants;

public class ShowMessageUtils {
    public static final int DISS_MSG=0;
    public static final int SHOW_MSG=1;
}
