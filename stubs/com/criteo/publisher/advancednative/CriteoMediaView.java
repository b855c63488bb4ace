// Stand-in for the Criteo publisher SDK (not served by the registry here): native ads come from the
// in-process standin.ads.AdInventory; an empty ad unit answers "no fill".
package com.criteo.publisher.advancednative;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class CriteoMediaView extends FrameLayout {
    private final ImageView imageView;

    public CriteoMediaView(Context context) {
        this(context, null);
    }

    public CriteoMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ImageView getImageView() {
        return imageView;
    }
}
