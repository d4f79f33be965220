/*
 * Binds each banner slide to an image URL, loading it through the app's image loader with the same
 * placeholder drawable shown while loading and on error.
 */
package cn.com.torrovo.trade.view

import androidx.fragment.app.FragmentActivity
import cn.com.torrovo.R
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder
import unnamed.ImageLoader
import com.bumptech.glide.request.RequestOptions

class BannerAdapter(
    private val activity: FragmentActivity,
    list: List<String?>
) : BannerImageAdapter<String?>(list) {

    override fun onBindView(
        holder: BannerImageHolder?,
        data: String?,
        position: Int,
        size: Int
    ) {
        // Options are built on every bind, and a null URL or null holder is handed to the loader
        // unchanged.
        val options = RequestOptions()
            .placeholder(R.drawable.shape_placeholder)
            .error(R.drawable.shape_placeholder)
        ImageLoader.loadImage(activity, data, holder?.imageView, options)
    }

}
