/*
 * A verification screen variant whose accent color is the themed attribute color, looked up once
 * on first request and then reused.
 */
package cn.com.torrovo.page.login.activity

import cn.com.torrovo.R
import cn.com.torrovo.page.login.viewmodel.activity.VerifySmsCodeViewModel

import unnamed.ThemeUtils
import unnamed.VerifySmsCodeBinding

class VerifySmsCodeNewActivity :
    VerifySmsCodeNewActivityMain<VerifySmsCodeBinding, VerifySmsCodeViewModel>() {

    private val themeColor by lazy {
        ThemeUtils.getAttrColor(this, R.attr.color_c1e1e1e_c034854).toInt()
    }


    override fun getAccentColor(): Int {
        return themeColor
    }

}
