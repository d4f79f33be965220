/*
 * Feeds a list of image strings into the banner, loading each into its holder's ImageView through
 * ImageLoader with the owning fragment's context and fixed request options.
 */
package cn.com.torrovo.profile

import android.widget.ImageView
import cn.com.torrovo.R
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder
import unnamed.ImageLoader
import com.bumptech.glide.request.RequestOptions

class ProfileBannerAdapter(
    private val main: ProfileFragmentMain<*, *>,
    list: MutableList<String>
) :
    BannerImageAdapter<String?>(list) {
    private fun bindImage(
        holder: BannerImageHolder?,
        data: String?,
        position: Int,
        size: Int
    ) {
        // The same placeholder drawable is shown both while loading and when loading fails.
        val requestOptions = RequestOptions()
            .placeholder(R.drawable.shape_placeholder)
            .error(R.drawable.shape_placeholder)
        // FIT_XY stretches the image to fill the banner slot without keeping its aspect ratio.
        holder?.imageView?.scaleType = ImageView.ScaleType.FIT_XY
        // requireContext throws when the fragment is not attached, so binding depends on the
        // fragment being attached.
        ImageLoader.loadImage(main.requireContext(), data, holder?.imageView, requestOptions)
    }

    override fun onBindView(
        holder: BannerImageHolder?,
        data: String?,
        position: Int,
        size: Int
    ) {
        bindImage(holder, data, position, size)
    }
}
