// Stand-in for the Google Mobile Ads AdSize type, written for this project.
// Only a BANNER constant; it carries nominal dimensions and does nothing else.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
