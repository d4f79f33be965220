/*
 * First-run welcome screen: a ViewPager2 of three fixed slides, a skip view, and a start button
 * that appears on the last slide. Both buttons call goToMain, which opens MainActivity and clears
 * the first-start flag, so SplashActivityMain skips this screen on later launches.
 */
package cn.com.torrovo.page.start

import android.Manifest
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import cn.com.torrovo.MainActivity
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingActivity
import cn.com.torrovo.common.storage.SpManager
import unnamed.ActivityWelcomeBinding
import unnamed.PermissionDispatcher
import unnamed.StatusBarHelper
import unnamed.WelcomeAdapter

open class WelcomeActivityMain : BaseMvvmBindingActivity<ActivityWelcomeBinding>() {

    private val welcomeList by lazy {
        listOf(
            WelcomeBean(
                "Trade faster",
                "Seamless execution &\nstable performance"
            ),
            WelcomeBean(
                "Trade better",
                "Lower trading costs &\npeace of mind"
            ),
            WelcomeBean(
                "Trade smarter",
                "Leading global multi-asset broker\nwith 12+ years’ experience"
            ),
        )
    }

    override fun onRestoreData(savedInstanceState: Bundle?) {
        super.onRestoreData(savedInstanceState)
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older devices skip the
        // request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // 请求通知权限
            PermissionDispatcher.request(this, arrayOf(Manifest.permission.POST_NOTIFICATIONS))
        }
    }

    override fun applyTheme() {
        super.applyTheme()
        window.apply {
            StatusBarHelper.setStatusBarTransparent(this)
            StatusBarHelper.setNavigationBarTransparent(this)
        }
    }

    // 初始化视图
    override fun initView() {
        binding.viewPager.apply {
            adapter = WelcomeAdapter(welcomeList)
            // With three pages and a limit of 2, every slide stays bound once the pager is shown.
            offscreenPageLimit = 2
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                override fun onPageSelected(position: Int) {
                    // Only the last index shows the start button; it is never hidden again when
                    // paging back.
                    if (position == welcomeList.size - 1) {
                        binding.startButton.visibility = View.VISIBLE
                    }
                }

                override fun onPageScrollStateChanged(state: Int) {
                }

            })
        }
    }

    fun goToMain() {
        openActivity(MainActivity::class.java)
        // Written after opening MainActivity but before finish; from then on the splash sends the
        // user straight to MainActivity.
        SpManager.setAppStartFirst(false)
        finish()
    }

    override fun onAfterInit() {
        super.onAfterInit()
        binding.skipView.setOnClickListener {
            goToMain()
        }
        binding.startButton.setOnClickListener {
            goToMain()
        }
    }
}
