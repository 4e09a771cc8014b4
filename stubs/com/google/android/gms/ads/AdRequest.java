/*
 * Plain stand-in for the Google Mobile Ads service's AdRequest: the ads service is not rebuilt here.
 */
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
