/*
 * Shows three onboarding images in a pager and asks for notification permission on Android 13 and
 * later. The start button appears once the last page is selected. Both it and the skip text clear
 * the app_start_first flag, open ChooseYourThemeActivity and close this screen. After that,
 * SplashActivity's first-launch check sends later launches to MainActivity instead of here.
 */
package cn.com.selnorix.page.start

import android.Manifest
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import cn.com.selnorix.R
import cn.com.selnorix.common.base.activity.BaseActivity
import cn.com.selnorix.ui.common.activity.ChooseYourThemeActivity
import unnamed.ActivityWelcomeBinding
import unnamed.PermissionHelper
import unnamed.SpUtils
import unnamed.WelcomePagerAdapter
import unnamed.WindowHelper

/**
 * 欢迎页
 *
 */
class WelcomeActivity : BaseActivity() {

    private val binding by lazy { ActivityWelcomeBinding.inflate(layoutInflater) }
    /**
     * Sets the page order; the list size also decides which page reveals the start button.
     */
    private val imageIds =
        listOf(
            R.drawable.welcome_01,
            R.drawable.welcome_02,
            R.drawable.welcome_03
        )

    @Override
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val window = window
        WindowHelper.prepare(window)
        WindowHelper.setup(window)
        setContentView(binding.root)
        // POST_NOTIFICATIONS became a runtime permission at API 33, so older versions skip the
        // request.
        if (Build.VERSION.SDK_INT >= 33) {
            PermissionHelper.request(this, arrayOf(Manifest.permission.POST_NOTIFICATIONS))
        }
    }

    override fun initView() {
        super.initView()

        binding.viewPager.adapter = WelcomePagerAdapter(imageIds)
        // A limit of 3 covers every page, so each page stays created while swiping.
        binding.viewPager.offscreenPageLimit = 3
        binding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // With three images this fires on position 2, and the button is never hidden again
                // when swiping back.
                if (position == imageIds.size - 1) {
                    binding.btnStart.visibility = View.VISIBLE
                }
            }
        })
    }

    override fun initListener() {
        super.initListener()
        // Has the same outcome as the start button but is reachable from any page.
        binding.tvSkip.setOnClickListener {
            openActivity(ChooseYourThemeActivity::class.java)
            SpUtils.put("app_start_first",false)
            finish()
        }
        binding.btnStart.setOnClickListener {
            skipToThemeChooser()
        }
    }

    private fun skipToThemeChooser() {
        SpUtils.put("app_start_first", false)
        startActivity(Intent(this, ChooseYourThemeActivity::class.java))
        finish()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            85 -> {
                for (grantResult in grantResults) {
                }
            }
        }
    }
}
