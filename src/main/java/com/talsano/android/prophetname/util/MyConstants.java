/*
 * App-wide constants; INACTIVITY_DURATION is seven days in milliseconds (86,400,000 × 7 =
 * 604,800,000).
 */
package com.talsano.android.prophetname.util;

public class MyConstants {

    public static final boolean SHOW_AD = true;
    public static final String AD_UNIT_ID = "YOUR_AD_UNIT_ID";

    public static final long INACTIVITY_DURATION = 86400_000 * 7;

    public static final long MILLIS_ADAPTER_LOCALE_RELOAD = 100;
}
