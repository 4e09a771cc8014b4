/*
 * Plain stand-in for the Google Mobile Ads service's AdSize: the ads service is not rebuilt here.
 */
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();
}
