// Stand-in for the StartApp SDK (not served by any registry): a banner view, inflated from XML, that
// stays empty, loads nothing and never calls its listener.
package com.startapp.android.publish.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class Banner extends FrameLayout {

    private BannerListener bannerListener;

    public Banner(Context context) {
        super(context);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void hideBanner() {
        setVisibility(View.GONE);
    }

    public void showBanner() {
        setVisibility(View.VISIBLE);
    }

    public void setBannerListener(BannerListener bannerListener) {
        this.bannerListener = bannerListener;
    }
}
