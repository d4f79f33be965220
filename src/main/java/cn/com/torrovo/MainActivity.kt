/*
 * Hosts the main fragment and turns back presses into a double-tap exit. The first press shows a
 * toast, and a second press within two seconds moves the task to the background instead of
 * finishing the activity. The back dispatcher callback and the back key in onKeyDown both go
 * through exitOnDoubleBack. New intents are passed on to the fragment found by its tag.
 */
package cn.com.torrovo

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import cn.com.torrovo.common.base.activity.BaseActivity
import unnamed.ActivityMainBinding

/**
 * 首页MainActivity
 */
class MainActivity : BaseActivity() {
    private val binding by lazy { inflateBinding(this) }
    val mainFragmentTag = "MAIN_FRAGMENT"
    /**
     * Time of the previous back press in milliseconds. It starts at 0, so the first press always
     * falls outside the two-second window and only shows the toast.
     */
    var lastBackPressTime = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                handleBackPress(this@MainActivity)
            }
        })
        // The fragment is added only on a fresh start, because after recreation the fragment
        // manager restores it and replacing it again would discard the restored instance.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.mMainFragmentContainer, MainFragment(), mainFragmentTag)
                .commit()
        }
    }

    /**
     * Consumes the back key here, so a back key event never reaches the default handling and
     * always goes through the double-tap check.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitOnDoubleBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val fragment = supportFragmentManager.findFragmentByTag(mainFragmentTag)
        if (fragment is MainFragment) fragment.onNewIntent(intent)
    }

    fun exitOnDoubleBack() {
        if (System.currentTimeMillis() - lastBackPressTime < 2000) moveTaskToBack(true)
        else Toast.makeText(activityContext, getString(R.string.tap_again_to_close), Toast.LENGTH_SHORT).show()
        // The time is recorded after the check, so each press is measured against the one before
        // it. For example, presses at 0 ms and 1500 ms move the task back, while presses at 0 ms
        // and 2500 ms only toast twice.
        lastBackPressTime = System.currentTimeMillis()
    }

    companion object {
        private fun inflateBinding(activity: MainActivity): ActivityMainBinding =
            ActivityMainBinding.inflate(activity.layoutInflater)

        private fun handleBackPress(activity: MainActivity) = activity.exitOnDoubleBack()
    }
}
