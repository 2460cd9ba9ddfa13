/*
 * Scales, fades and flattens ViewPager2 pages as they move away from a rest point shifted by the
 * pager's side padding, so the card at that point stands out from its neighbours. The padding
 * ratio is computed once at construction, and transformPage then maps each page's distance from
 * the rest point onto the pager's shadow, alpha and scale settings.
 */
package app.slider

import android.content.Context
import android.graphics.Point
import android.view.View
import android.view.WindowManager

import androidx.core.view.ViewCompat

import com.github.islamkhsh.CardSliderViewPager
import com.github.islamkhsh.viewpager2.ViewPager2

import kotlin.math.abs

class CardPageTransformer(private val viewPager: CardSliderViewPager) : ViewPager2.PageTransformer {

    private val paddingRatio: Float

    init {
        val windowManager = viewPager.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val screenSize = Point()

        windowManager.defaultDisplay.getSize(screenSize)

        // Half of the side paddings relative to the width left for a page
        val paddingsSum = viewPager.paddingEnd + viewPager.paddingStart
        // Uses the screen width, not the pager's. Example: paddings of 100 and 100 on a 1080 px
        // screen give 100 / 880 ≈ 0.114. The halving is integer division, so an odd sum loses half
        // a pixel.
        paddingRatio = (paddingsSum / 2).toFloat() / (screenSize.x - paddingsSum)
    }

    // Gives startValue at fraction 0 and endValue at fraction 1
    private fun lerp(endValue: Float, startValue: Float, fraction: Float) =
        startValue + (endValue - startValue) * fraction

    override fun transformPage(page: View, position: Float) {

        if (position.isNaN()) return

        // At position 0.614 with a ratio of 0.114, this gives 0.5, so alpha sits halfway between 1
        // and smallAlphaFactor.
        val absPosition = abs(position - paddingRatio)

        // From a distance of 1 onward, the small values are used unchanged.
        if (absPosition >= 1) {
            ViewCompat.setElevation(
                page,
                viewPager.minShadow
            )
            page.alpha = viewPager.smallAlphaFactor
            // Only the axis across the scroll direction shrinks.
            if (viewPager.orientation == ViewPager2.ORIENTATION_HORIZONTAL) {
                page.scaleY = viewPager.smallScaleFactor
                page.scaleX = 1f
            } else {
                page.scaleY = 1f
                page.scaleX = viewPager.smallScaleFactor
            }
        } else {
            ViewCompat.setElevation(
                page,
                lerp(viewPager.minShadow, viewPager.baseShadow, absPosition)
            )
            page.alpha = lerp(viewPager.smallAlphaFactor, 1f, absPosition)
            if (viewPager.orientation == ViewPager2.ORIENTATION_HORIZONTAL) {
                page.scaleY = lerp(viewPager.smallScaleFactor, 1f, absPosition)
                page.scaleX = 1f
            } else {
                page.scaleY = 1f
                page.scaleX = lerp(viewPager.smallScaleFactor, 1f, absPosition)
            }
        }
    }
}
