// Stand-in for the Google Mobile Ads listener, written for this project.
// An abstract callback class; onAdClosed() is empty by default.
package com.google.android.gms.ads;

public abstract class AdListener {
    public AdListener() {
    }

    public void onAdClosed() {
    }
}
