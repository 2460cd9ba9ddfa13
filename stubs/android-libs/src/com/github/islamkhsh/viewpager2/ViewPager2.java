package com.github.islamkhsh.viewpager2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for the ViewPager2 copy inside the CardSlider library (com.github.islamkhsh:CardSlider,
 * not served). It holds an androidx ViewPager2, which does the paging; only the members the app
 * calls are here.
 */
public class ViewPager2 extends FrameLayout {
    public static final int ORIENTATION_HORIZONTAL = androidx.viewpager2.widget.ViewPager2.ORIENTATION_HORIZONTAL;

    private final androidx.viewpager2.widget.ViewPager2 pager;

    public ViewPager2(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The inner pager is built without attrs, so an orientation set in layout XML never
        // reaches the paging here, unlike the ViewPager2 this stands for, which reads it from
        // attrs; paging stays at the androidx default, horizontal.
        pager = new androidx.viewpager2.widget.ViewPager2(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public RecyclerView.Adapter<?> getAdapter() {
        return pager.getAdapter();
    }

    public void setAdapter(RecyclerView.Adapter<?> adapter) {
        pager.setAdapter(adapter);
    }

    public int getCurrentItem() {
        return pager.getCurrentItem();
    }

    public int getOrientation() {
        return pager.getOrientation();
    }

    public void registerOnPageChangeCallback(final OnPageChangeCallback callback) {
        pager.registerOnPageChangeCallback(new androidx.viewpager2.widget.ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                callback.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                callback.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                callback.onPageScrollStateChanged(state);
            }
        });
    }

    public void setPageTransformer(final PageTransformer transformer) {
        pager.setPageTransformer(transformer == null ? null : transformer::transformPage);
    }

    public abstract static class OnPageChangeCallback {
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        public void onPageSelected(int position) {
        }

        public void onPageScrollStateChanged(int state) {
        }
    }

    public interface PageTransformer {
        void transformPage(View page, float position);
    }
}
