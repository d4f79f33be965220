/*
 * Tints the header image with a theme color that is resolved on first use, then hides the FAQs,
 * live-chat and contact-us rows once base setup has run. The department data handled in the base
 * class can make these rows visible again.
 */
package cn.com.torrovo.page.customerservice

import android.content.res.ColorStateList
import android.view.View
import cn.com.torrovo.R
import cn.com.torrovo.page.customerservice.viewmodel.HelpCenterViewModel
import unnamed.HelpCenterBinding
import unnamed.ThemeUtils

/**
 * FAQS、帮助中心
 */
class HelpCenterActivity : HelpCenterActivityMain<HelpCenterBinding, HelpCenterViewModel>() {

    private val tintColorLazy = lazy {
        ColorStateList.valueOf(ThemeUtils.getAttrColor(this, R.attr.color_c1e1e1e_c034854))
    }

    private val tintColorList: ColorStateList get() = tintColorLazy.value

    override fun initView() {
        super.initView()
        binding.run {
            // 修改图片颜色
            ivHeader.imageTintList = tintColorList
            ctlFaqs.visibility = View.GONE
            ctlCs.visibility = View.GONE
            ctlContactUs.visibility = View.GONE
        }
    }

}
