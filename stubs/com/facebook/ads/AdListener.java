// Stand-in for the Facebook Audience Network SDK (not served here): ad callbacks (the stand-in
// AdView never calls them).
package com.facebook.ads;

public interface AdListener {

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);
}
