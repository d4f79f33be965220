package unnamed

import android.content.Context
import androidx.annotation.RawRes
import com.airbnb.lottie.LottieCompositionFactory
import com.airbnb.lottie.LottieDrawable

/** A raw resource of the app (a Lottie animation file) and the context to read it with. */
class RawResourceFetcher(val context: Context, @RawRes val resId: Int)

/** The Lottie animation of [file] as a drawable that plays in a loop from the moment it is made. */
class LoadingDrawable(file: RawResourceFetcher) : LottieDrawable() {
    init {
        LottieCompositionFactory.fromRawResSync(file.context, file.resId).value?.let { setComposition(it) }
        repeatCount = LottieDrawable.INFINITE
        playAnimation()
    }
}
