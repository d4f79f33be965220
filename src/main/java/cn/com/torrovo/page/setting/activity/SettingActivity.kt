package cn.com.torrovo.page.setting.activity

import android.graphics.Paint

import cn.com.torrovo.page.setting.viewmodel.SettingViewModel

import unnamed.ActivitySettingBinding

class SettingActivity : SettingActivityMain<ActivitySettingBinding, SettingViewModel>() {

    override fun initView() {
        super.initView()
        // The assignment replaces existing paint flags, leaving only the underline flag.
        binding.tvUnderlined.paintFlags = Paint.UNDERLINE_TEXT_FLAG
    }

}
