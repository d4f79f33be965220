/*
 * Shows a preview of one image passed in the launching intent, with the title bar text taken from
 * the "title" extra. The image comes from a "path" string extra, a "uri" parcelable extra, or
 * both. The lazy binding is inflated on first use, so initData and onCreate can run in either
 * order.
 */
package cn.com.torrovo.page.user.openAccoGuide.lv2

import android.net.Uri
import android.os.Bundle
import cn.com.torrovo.common.base.activity.BaseActivity
import unnamed.ActivityOpenUoloadPreviewBinding
import unnamed.ImageLoader
import unnamed.StringUtils

class OpenUoloadPreviewActivity : BaseActivity() {
    private val binding: ActivityOpenUoloadPreviewBinding by lazy {
        ActivityOpenUoloadPreviewBinding.inflate(layoutInflater)
    }

    override fun initData() {
        super.initData()
        binding.titleBar.setTitle(StringUtils.ifNull(intent.extras?.getString("title", "")))
        val path = StringUtils.ifNull(intent.extras?.getString("path", ""))
        // An empty or missing path skips this load, so a launch that carries only a uri still
        // works.
        if (path.isNotEmpty()) ImageLoader.loadImage(this, path, binding.imageView)
        // When both extras are present, both loads target the same imageView and the uri load is
        // issued second.
        intent.extras?.getParcelable<Uri>("uri")?.let {
            ImageLoader.loadImage(this, it, binding.imageView)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
    }
}
