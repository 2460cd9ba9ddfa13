package app.slider;

import runtime.Checks;

import com.github.islamkhsh.CardSliderViewPager;
import com.github.islamkhsh.viewpager2.ViewPager2;

import functions.Action;
import model.UnitValue;
import ranges.IntInterval;
import ranges.Intervals;

public final class SliderExtensions {
    /**
     * Lowers only the start, and only while it is above 0, keeping the end. For example, [2, 5]
     * becomes [1, 5], while [0, 5] is returned as is.
     */
    public static final IntInterval decrement(IntInterval range) {
        Checks.checkParameterIsNotNull(range, "$this$decrement");
        if (range.getFirst() > 0) {
            return Intervals.between(range.getFirst() - 1, range.getEnd().intValue());
        }
        return range;
    }

    public static final void doOnPageSelected(CardSliderViewPager cardSliderViewPager, final Action<UnitValue> action) {
        Checks.checkParameterIsNotNull(cardSliderViewPager, "$this$doOnPageSelected");
        Checks.checkParameterIsNotNull(action, "action");
        cardSliderViewPager.e(new ViewPager2.d_2() {
            public void a(int value) {
            }
            public void b(int position, float offset, int offsetPixels) {
            }
            // Only c runs the action; a and b are left empty.
            public void c(int position) {
                action.run();
            }
        });
    }

    /**
     * Shifts both ends up by one while the end is below upper. For example, [1, 3] with upper 4
     * becomes [2, 4], and a further call returns [2, 4] unchanged.
     */
    public static final IntInterval increment(IntInterval range, int upper) {
        Checks.checkParameterIsNotNull(range, "$this$increment");
        return range.getEnd().intValue() < upper ? new IntInterval(range.getFirst() + 1, range.getEnd().intValue() + 1) : range;
    }
}
