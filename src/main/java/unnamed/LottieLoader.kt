/*
 * Loads a raw-resource Lottie animation into a view; aniLoader returns this same object.
 */
package unnamed

import androidx.annotation.RawRes
import com.airbnb.lottie.LottieAnimationView

/**
 * 结果页动画：把 raw 目录下的 Lottie 动画装进视图
 */
object LottieLoader {

    fun load(view: LottieAnimationView, @RawRes animationRes: Int) {
        view.setAnimation(animationRes)
    }
}

val aniLoader: LottieLoader
    get() = LottieLoader
