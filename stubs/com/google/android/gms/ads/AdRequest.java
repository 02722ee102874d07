/*
 * Stand-in for Google Mobile Ads' AdRequest: an ad service is not rebuilt here. A request carries
 * nothing, since no ad is ever loaded.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
