/*
 * Stand-in for Google Mobile Ads' AdView (an ad service that can't be had here): a plain view
 * that keeps the request it is given and shows no ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    private AdRequest adRequest;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only stores it; the real AdView fetches an ad.
     */
    public void loadAd(AdRequest adRequest) {
        this.adRequest = adRequest;
    }
}
