/*
 * After the base setup, replaces tvLockTip's background drawable and tints it with one fixed
 * color, which applies to every view state.
 */
package cn.com.torrovo.page.setting.activity

import android.content.res.ColorStateList
import androidx.core.content.ContextCompat
import cn.com.torrovo.R

class SecurityCodeSettingActivity : SecurityCodeSettingActivityMain() {
    override fun initView() {
        super.initView()
        binding.tvLockTip.run {
            background = ContextCompat.getDrawable(this@SecurityCodeSettingActivity,R.drawable.shape_ce35728_r100)
            backgroundTintList  = ColorStateList.valueOf(ContextCompat.getColor(this@SecurityCodeSettingActivity,R.color.c1fe35728))
        }
    }
}
