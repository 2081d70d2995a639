/*
 * Stand-in for the ad SDK's banner view (the real SDK is not served here): a plain view that
 * shows the word "Ad" once an ad is loaded into it. It fetches nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        setText("Ad");
    }
}
