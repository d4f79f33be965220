/*
 * Themed variant of the coupon detail screen that takes its accent color from a theme attribute
 * and, after the base binding, colors the coupon type and description text.
 */
package cn.com.torrovo.page.coupon.couponUse

import cn.com.torrovo.R as CR
import unnamed.CouponDetailBinding
import unnamed.ThemeUtils

class CouponDetailActivity :
    CouponDetailActivityMain<CouponDetailBinding, CouponDetailsViewModel>() {
    /**
     * Replaces the base fixed color, so the amount and active remaining-days text follow the
     * current theme.
     */
    override val secondaryColor: Int by lazy {
        ThemeUtils.getAttrColor(this, CR.attr.color_c1e1e1e_c034854)
    }

    private val primaryColor: Int by lazy {
        ThemeUtils.getAttrColor(this, CR.attr.color_c1e1e1e_cebffffff)
    }

    override fun bindCouponDetail() {
        super.bindCouponDetail()
        binding.layoutCoupon.tvCouponType.setTextColor(primaryColor)
        binding.layoutCoupon.tvCouponDes.setTextColor(primaryColor)
    }

}
