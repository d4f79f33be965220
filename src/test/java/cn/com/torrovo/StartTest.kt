package cn.com.torrovo

import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.page.start.SplashViewModel
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The launch screen's image comes from the server and is kept for the next start. */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Before
    fun setUp() = ServerStandIn.start()

    @Test
    fun splashImageFromServerIsKeptForNextStart() {
        // The answer is set before the view model is built, because building it is what sends the
        // query awaited below.
        ServerStandIn.answer("img/query", """{"resultCode":"V00000","data":{"obj":{"imgUrl":"https://img.test/s.png"}}}""")
        SplashViewModel()
        // The wait condition holds once the stored URL differs from the default passed in, that
        // is, once the answer has been saved.
        val request = ServerStandIn.awaitRequest("img/query") { SpManager.getAppStartUpImageUrl("") != "" }
        assertEquals("https://img.test/s.png", SpManager.getAppStartUpImageUrl(""))
        assert(request.body.readUtf8().contains("imgType=0"))
    }

    @Test
    fun failedImageQueryKeepsTheStoredImage() {
        SpManager.setAppStartUpImageUrl("https://img.test/old.png")
        ServerStandIn.answer("img/query", """{"resultCode":"V50000","msgInfo":"busy"}""")
        val model = SplashViewModel()
        // Nothing new is stored here, so the wait ends when the loading dialog is hidden instead,
        // after the failed answer is handled.
        ServerStandIn.awaitRequest("img/query") { model.loadingChange.showDialog.value == false }
        assertEquals("https://img.test/old.png", SpManager.getAppStartUpImageUrl(""))
    }
}
