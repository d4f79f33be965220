/*
 * Sets its layout from the binding and then calls finish straight away in onCreate, so the
 * activity closes as soon as it is created. Its line controller is built lazily from the line
 * configuration held by FeatureFlags.
 */
package cn.com.selnorix.page.setting.activity

import android.os.Bundle
import cn.com.selnorix.common.base.activity.BaseActivity
import unnamed.ActivitySwitchLineBinding
import unnamed.FeatureFlags
import unnamed.LineController

class SwitchLineActivity: BaseActivity() {
    private val binding by lazy { ActivitySwitchLineBinding.inflate(layoutInflater) }
    private val lineController by lazy {
        createLineController()
    }
    private fun createLineController() = LineController(FeatureFlags.instance.getLineConfig())
    private var selectedLine = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        finish()
    }
}
