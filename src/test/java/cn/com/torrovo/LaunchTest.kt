/*
 * Drives the start-up path under Robolectric. Each test sets the first-run flag in SpManager,
 * builds SplashActivity and follows the intent it starts into the next activity. On a first run
 * the splash hands over to WelcomeActivity once the main looper's clock has moved on. Skipping
 * there opens MainActivity and clears the flag. On a later run skipping on the splash opens
 * MainActivity directly, whose MainFragment shell is then checked.
 */
package cn.com.torrovo

import android.os.Looper
import android.view.View
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.page.start.SplashActivity
import cn.com.torrovo.page.start.WelcomeActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The launcher opens the splash, then the welcome pages on first run, then the main shell. */
@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    @Before
    fun setUp() = ServerStandIn.start()

    @Test
    fun firstStartShowsWelcomeThenMain() {
        // Set before the splash is built, because the test expects the splash's route to follow
        // this flag.
        SpManager.setAppStartFirst(true)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Robolectric's main looper is paused, so the clock is moved 2.1 s forward to run any task
        // the splash posted with a delay up to that long.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100))
        val welcomeIntent = shadowOf(splash).nextStartedActivity
        assertEquals(WelcomeActivity::class.java.name, welcomeIntent.component?.className)

        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java, welcomeIntent).setup().get()
        welcome.findViewById<View>(R.id.skipView).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(MainActivity::class.java.name, shadowOf(welcome).nextStartedActivity.component?.className)
        // Skipping the welcome pages must have cleared the first-run flag.
        assertFalse(SpManager.getAppStartFirst(true))
    }

    @Test
    fun laterStartSkipsStraightToTheMainShell() {
        SpManager.setAppStartFirst(false)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        splash.findViewById<View>(R.id.skipView).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val mainIntent = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, mainIntent.component?.className)

        // The controller is kept so the main activity can be paused, stopped and destroyed at the
        // end.
        val controller = Robolectric.buildActivity(MainActivity::class.java, mainIntent).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val main = controller.get()
        // The shell is looked up by the tag the activity exposes as mainFragmentTag, and the cast
        // fails the test if another fragment holds that tag.
        val shell = main.supportFragmentManager.findFragmentByTag(main.mainFragmentTag) as MainFragment
        assertTrue(shell.isAdded)
        assertEquals(View.VISIBLE, shell.binding.mainTabLayout.visibility)
        // The shell leaves the event bus, which outlives the test.
        controller.pause().stop().destroy()
    }
}
