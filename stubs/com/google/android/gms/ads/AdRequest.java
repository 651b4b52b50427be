/*
 * Stand-in for Google's ads SDK, which is not served here: just what the app calls. No ad is
 * ever served.
 */
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
