package banner

import android.view.View
import androidx.viewpager2.widget.ViewPager2

/** Turns a banner slider's pages by itself. */
object BannerUtils {
    private const val PAGE_TIME_MS = 3000L

    /**
     * Moves the pager one page on every few seconds, back to the first after the last, while the
     * pager is on screen.
     */
    fun startAutoScroll(viewPager: ViewPager2, itemCount: Int) {
        if (itemCount <= 0) return
        val nextPage = object : Runnable {
            override fun run() {
                viewPager.currentItem = (viewPager.currentItem + 1) % itemCount
                viewPager.postDelayed(this, PAGE_TIME_MS)
            }
        }
        viewPager.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                v.postDelayed(nextPage, PAGE_TIME_MS)
            }

            override fun onViewDetachedFromWindow(v: View) {
                v.removeCallbacks(nextPage)
            }
        })
        if (viewPager.isAttachedToWindow) viewPager.postDelayed(nextPage, PAGE_TIME_MS)
    }
}
