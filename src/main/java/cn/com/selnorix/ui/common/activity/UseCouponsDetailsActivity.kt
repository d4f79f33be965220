/*
 * Displays the coupon usage details layout through view binding and wires its back button to
 * finish the activity; the screen itself loads no data.
 */
package cn.com.selnorix.ui.common.activity

import android.os.Bundle
import cn.com.selnorix.common.base.activity.BaseActivity
import unnamed.ActivityUseCouponsDetailsBinding

class UseCouponsDetailsActivity : BaseActivity() {

    private val binding by lazy { ActivityUseCouponsDetailsBinding.inflate(layoutInflater) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        binding.backButton.setOnClickListener {
            finish()
        }
    }
}
