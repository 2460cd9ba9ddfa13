package banner

import android.graphics.Color
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.common.BitmapFetcher
import java.io.IOException

/**
 * Pages of a banner slider (a ViewPager2): each page shows its banner's picture, downloaded off the
 * main thread, and a tap reports the page's position to onItemClick.
 */
class BannerAdapter(
    private val items: List<AdvertisementItem>,
    private val onItemClick: (Int) -> Unit
) : RecyclerView.Adapter<BannerAdapter.BannerViewHolder>() {

    class BannerViewHolder(val imageView: ImageView) : RecyclerView.ViewHolder(imageView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BannerViewHolder {
        val imageView = ImageView(parent.context)
        // ViewPager2 pages must fill the pager.
        imageView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        imageView.setBackgroundColor(Color.LTGRAY)
        return BannerViewHolder(imageView)
    }

    override fun onBindViewHolder(holder: BannerViewHolder, position: Int) {
        val imagePath = items[position].imagePath
        val imageView = holder.imageView
        imageView.setImageDrawable(null)
        imageView.tag = imagePath
        imageView.setOnClickListener { onItemClick(holder.bindingAdapterPosition) }
        Thread {
            val bitmap = try {
                BitmapFetcher().fetchBitmap(imagePath, imageView.context)
            } catch (e: IOException) {
                null
            }
            // The holder may have been bound to another banner meanwhile.
            imageView.post { if (imageView.tag == imagePath) imageView.setImageBitmap(bitmap) }
        }.start()
    }

    override fun getItemCount(): Int = items.size
}
