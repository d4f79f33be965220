/*
 * Fetches the splash image URL as soon as the view model is created and caches it for the next
 * launch. The URL is stored in SpManager and the image is preloaded into Glide's disk cache, so
 * SplashActivityMain.initView can show it without waiting on the network.
 */
package cn.com.torrovo.page.start

import cn.com.torrovo.common.application.VauApplication
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.common.storage.SpManager
import com.bumptech.glide.Glide
import unnamed.ApiClient
import unnamed.DensityUtil
import com.bumptech.glide.load.engine.DiskCacheStrategy
import unnamed.UserSession
import unnamed.ifNull
import unnamed.requestNetWithLoadingDefaults
import java.util.HashMap

class SplashViewModel : BaseViewModel() {

    init {
        imgQuery()
    }

    /**
     * 启动页加载网络图片
     */
    fun imgQuery() {

        requestNetWithLoadingDefaults(
            {
                val aspectRatio = DensityUtil.getScreenHeight().toFloat() / DensityUtil.getScreenWidth()
                // Screen height over width picks fitModel: below 2 gives 2, exactly 2 gives 3,
                // above gives 4; e.g. 2340/1080 ≈ 2.17 gives 4.
                val imgType = if (aspectRatio < 2) 2 else if (aspectRatio == 2f) 3 else 4
                val map = HashMap<String, Any>()
                map["imgType"] = 0
                map["fitModel"] = imgType
                map["userId"] = UserSession.getUserId()
                ApiClient.networkApi().queryImg(map)
            }, {
                if (it.isSuccess()) {
                    it.data?.obj?.imgUrl.ifNull().let {
                        if (it.isNotEmpty()) {
                            SpManager.setAppStartUpImageUrl(it)
                            // 预加载图片到缓存
                            Glide.with(VauApplication.context)
                                .load(it)
                                .diskCacheStrategy(DiskCacheStrategy.DATA)
                                .preload()
                        } else {
                            // An empty URL clears the stored one, so the next splash falls back to
                            // the bundled image.
                            SpManager.setAppStartUpImageUrl("")
                        }
                    }
                }
            }
        )
    }


}
