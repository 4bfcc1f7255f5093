/*
 * Stand-in for Google Mobile Ads (play-services-ads in this form is not served, and no ad service
 * is rebuilt): a plain, empty view. A request is kept and never answered: no ad, no network.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private AdRequest request;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
        request = adRequest;
    }

    /** True once asked to load: the request stays pending, as no ad ever comes. */
    public boolean isLoading() {
        return request != null;
    }
}
