/*
 * Starts the Mobile Ads SDK and loads a default ad request, but only when the given view is an
 * AdView; any other view, or null, is ignored.
 */
package biz.renretec.vilagnap;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

class AdViewHelper {

    static void setup(View view, Context context) {
        if (view instanceof AdView) {
            AdView adView = (AdView) view;
            // The request is built inside the initialization callback, so the ad loads only after
            // the SDK reports it is ready.
            MobileAds.initialize(context, initializationStatus -> {
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            });
        }
    }
}
