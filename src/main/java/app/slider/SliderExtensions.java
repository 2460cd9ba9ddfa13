/*
 * Helpers for a CardSliderViewPager: shifting an IntRange one step down or up within bounds, and
 * running a callback whenever a page is selected.
 */
package app.slider;

import com.github.islamkhsh.CardSliderViewPager;
import com.github.islamkhsh.viewpager2.ViewPager2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;

public final class SliderExtensions {
    /**
     * Shifts both ends down by one while the start is above 0. For example, [2, 5] becomes
     * [1, 4], while [0, 3] is returned as is.
     */
    public static final IntRange decrement(IntRange range) {
        Intrinsics.checkNotNullParameter(range, "$this$decrement");
        if (range.getFirst() > 0) {
            return new IntRange(range.getFirst() - 1, range.getLast() - 1);
        }
        return range;
    }

    /**
     * Registers a new callback on each call, so calling twice runs the action twice per selection;
     * the selected position is not passed to the action.
     */
    public static final void doOnPageSelected(CardSliderViewPager cardSliderViewPager, final Function0<Unit> action) {
        Intrinsics.checkNotNullParameter(cardSliderViewPager, "$this$doOnPageSelected");
        Intrinsics.checkNotNullParameter(action, "action");
        cardSliderViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int value) {
            }
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
            }
            // Only onPageSelected runs the action; the other two are left empty.
            @Override
            public void onPageSelected(int position) {
                action.invoke();
            }
        });
    }

    /**
     * Shifts both ends up by one only while the last end is below upper. With upper 5, [2, 4]
     * becomes [3, 5], but [2, 5] comes back unchanged; the first end is not checked.
     */
    public static final IntRange increment(IntRange range, int upper) {
        Intrinsics.checkNotNullParameter(range, "$this$increment");
        return range.getLast() < upper ? new IntRange(range.getFirst() + 1, range.getLast() + 1) : range;
    }
}
