/*
 * Shows the splash screen as a static image instead of the parent's animated fallback: the stored
 * start-up image URL, or a bundled drawable, with the skip view visible.
 */
package cn.com.torrovo.page.start

import android.os.Bundle
import android.view.View
import cn.com.torrovo.R
import cn.com.torrovo.common.storage.SpManager
import unnamed.ActivitySplashBinding
import com.bumptech.glide.load.engine.DiskCacheStrategy
import unnamed.imageOptionsLoad

class SplashActivity : SplashActivityMain<ActivitySplashBinding, SplashViewModel>() {
    // 初始化视图
    override fun initView() {
        //显示图片
        val imageUrl = SpManager.getAppStartUpImageUrl("")
        // Only an empty string picks the drawable; a whitespace-only URL is still loaded as a URL.
        binding.ivSplash.imageOptionsLoad(
            if (imageUrl.isEmpty()) R.drawable.img_splash_mclaren else imageUrl,
            binding.ivSplash,
            DiskCacheStrategy.DATA
        )
        binding.skipView.visibility = View.VISIBLE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.root.fitsSystemWindows = false
        binding.ivAnim.visibility = View.GONE
    }

}
