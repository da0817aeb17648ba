// Stand-in for the ads SDK's banner: a plain view that shows no ad. loadAd keeps the request as
// the view's tag, so a caller can see that the banner was asked to load.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        setTag(request);
    }
}
