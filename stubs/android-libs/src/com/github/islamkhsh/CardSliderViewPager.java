package com.github.islamkhsh;

import android.content.Context;
import android.util.AttributeSet;

import app.slider.CardPageTransformer;

/**
 * Stand-in for CardSliderViewPager of the CardSlider library (com.github.islamkhsh:CardSlider, not
 * served): a pager of account cards. The paging is androidx ViewPager2's (see viewpager2.ViewPager2
 * here); the pages move through the app's CardPageTransformer, as the library sets it up. Only the
 * members the app calls are here, with the library's default factors (no shrinking or fading).
 */
public class CardSliderViewPager extends com.github.islamkhsh.viewpager2.ViewPager2 {
    private final float smallScaleFactor = 1f;
    private final float smallAlphaFactor = 1f;
    private final float baseShadow;
    private final float minShadow;

    public CardSliderViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        baseShadow = 2 * context.getResources().getDisplayMetrics().density;
        minShadow = baseShadow * smallScaleFactor;
        setPageTransformer(new CardPageTransformer(this));
    }

    public float getSmallScaleFactor() {
        return smallScaleFactor;
    }

    public float getSmallAlphaFactor() {
        return smallAlphaFactor;
    }

    public float getBaseShadow() {
        return baseShadow;
    }

    public float getMinShadow() {
        return minShadow;
    }
}
