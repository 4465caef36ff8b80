package com.talsano.android.lib.app.ads;

import android.app.Activity;
import android.graphics.Color;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.talsano.R;

/**
 * Helpers that append a banner ad to a LinearLayout in an activity.
 */
public class KAdUtils {

    public static AdView addAdView(Activity activity, String adUnitId) {
        // The default container is R.id.rootView, which must be a LinearLayout.
        return addAdView(activity, adUnitId, R.id.rootView);
    }

    public static AdView addAdView(Activity activity, String adUnitId, int viewId) {
        // Create an ad.
        AdView adView = new AdView(activity);
        adView.setAdUnitId(adUnitId);
        adView.setAdSize(AdSize.BANNER);

        // Set background color
        adView.setBackgroundColor(Color.BLACK);

        // Add the AdView to the view hierarchy.
        LinearLayout adContainer = (LinearLayout) activity.findViewById(viewId);
        // Fails if viewId is missing or is not a LinearLayout.
        adContainer.addView(adView);

        // Initiate a generic request to load it with an ad.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .build();

        // The request marks the emulator as a test device, so emulators receive test ads.
        adView.loadAd(adRequest);

        return adView;
    }
}
