package unnamed

import com.airbnb.lottie.LottieCompositionFactory
import com.airbnb.lottie.LottieDrawable

/**
 * The Lottie animation that [file] reads (a JSON animation) as a drawable that plays in a loop
 * from the moment it is made.
 */
class LoadingDrawable(file: StreamFetcher) : LottieDrawable() {
    init {
        LottieCompositionFactory.fromJsonInputStreamSync(file.openStream(), null).value?.let { setComposition(it) }
        repeatCount = LottieDrawable.INFINITE
        playAnimation()
    }
}
