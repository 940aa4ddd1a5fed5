/*
 * Shows Google Mobile Ads ads when an activity calls these static methods. onResumeAd checks that
 * a network is active and connected, then loads a banner into the AdView found by the given id and
 * makes it visible. onCreateAd builds an interstitial from a string resource and shows it once it
 * has loaded. The last banner found is kept in a static field.
 */
package com.norverio.ads.fakecallsms.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import com.asbtech.fakecallsms.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AdsManager {
    /**
     * Holds the most recent banner found by onResumeAd, shared across every activity that calls
     * it.
     */
    private static AdView adView;

    public static void onResumeAd(Activity activity, int id) {
        boolean status;
        try {
            ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null when there is no network, so the null test must
            // come before isConnected.
            status = cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
            if (status) {
                // If the id does not name an AdView, the cast throws, and the empty catch below
                // skips the ad without any sign.
                adView = (AdView) activity.findViewById(id);
                AdRequest adRequest = new AdRequest.Builder()
                        .build();

                adView.setVisibility(View.VISIBLE);
                adView.loadAd(adRequest);
            }
        } catch (Exception e) {
        }
    }

    public static void onCreateAd(final Activity activity) {

        final InterstitialAd interstitial = new InterstitialAd(activity);
        interstitial.setAdUnitId(activity.getString(R.string.mobidinterstitial));

        AdRequest adRequest = new AdRequest.Builder()
                .build();
        interstitial.loadAd(adRequest);

        // show runs only from onAdLoaded, so the interstitial appears only after a load succeeds;
        // a failed load shows nothing.
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                interstitial.show();
            }
        });

    }

}
