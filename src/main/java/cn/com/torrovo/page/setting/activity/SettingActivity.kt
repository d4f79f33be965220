package cn.com.torrovo.page.setting.activity

import android.graphics.Paint

import cn.com.torrovo.page.setting.viewmodel.SettingViewModel

import unnamed.ActivitySettingBinding

class SettingActivity : SettingActivityMain<ActivitySettingBinding, SettingViewModel>() {

    override fun initView() {
        super.initView()
        // Adds the underline flag while keeping the existing paint flags.
        binding.tvUnderlined.paintFlags = binding.tvUnderlined.paintFlags or Paint.UNDERLINE_TEXT_FLAG
    }

}
