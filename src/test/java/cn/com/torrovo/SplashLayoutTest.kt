package cn.com.torrovo

import android.view.LayoutInflater
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import unnamed.ActivitySplashBinding

/** The build's resources, R ids and generated view bindings work together under Robolectric. */
@RunWith(RobolectricTestRunner::class)
class SplashLayoutTest {

    @Test
    fun splashLayoutInflatesThroughItsBinding() {
        val context = RuntimeEnvironment.getApplication()
        val binding = ActivitySplashBinding.inflate(LayoutInflater.from(context))
        assertEquals(R.id.ivSplash, binding.ivSplash.id)
        assertEquals(R.id.ivAnim, binding.ivAnim.id)
        assertEquals(R.id.skipView, binding.skipView.id)
    }
}
