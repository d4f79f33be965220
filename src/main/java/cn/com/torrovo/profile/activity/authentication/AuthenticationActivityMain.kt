/*
 * Shows the user's identity-verification state: a header with avatar and name, a two-page pager
 * that cannot be swiped, status badges and a set of permission rows. initView fills the header
 * from intent extras or the user session and resets every permission row to inactive. onAfterInit
 * subscribes to the view model's audit-status LiveData, and onResume requests a fresh status each
 * time the screen comes to the foreground. Each result goes through applyAuditStatus, which turns
 * numeric status codes into English status keys, styles the badges through the companion's
 * setStatusText and tints rows through applyTint, which subclasses can override.
 */
package cn.com.torrovo.profile.activity.authentication

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmActivity
import cn.com.torrovo.data.account.AuditStatusData
import unnamed.AuthBinding
import unnamed.ImageLoader
import unnamed.IndicatorStyle
import unnamed.UserSession
import unnamed.TabHelper
import unnamed.getAttrColor
import unnamed.themeDrawableRes
import androidx.core.widget.TextViewCompat

/**
 * Open and generic so a subclass can fix the binding and view-model types and replace applyTint.
 */
open class AuthenticationActivityMain<VB : AuthBinding, VM : AuthViewModel> :
    BaseMvvmActivity<VB, VM>(),
    View.OnClickListener {
    /**
     * Read lazily from the launching intent; if the extra is absent it falls back to the session's
     * user name, which may itself be null.
     */
    private val name by lazy {
        intent.getStringExtra("name") ?: UserSession.getUserName()
    }

    /**
     * Same fallback as name; a null result is turned into an empty string before it reaches the
     * image loader.
     */
    val icon by lazy {
        intent.getStringExtra("icon") ?: UserSession.getUserPic()
    }

    /**
     * Defaults to 0, the first tab, when the extra is missing; 1 selects the second tab.
     */
    private val index by lazy {
        intent.getIntExtra("index", 0)
    }

    override fun initView() {
        ImageLoader.loadImage(this, icon ?: "", binding.ivIcon)

        binding.tvName.text = name ?: ""
        // Tabs and fragments are matched by position, so both lists must keep the same length and
        // order.
        val tabs = listOf(getString(R.string.standard), getString(R.string.plus))
        val fragments: List<Fragment> =
            listOf(
                AuthStandardFragment.newInstance(),
                AuthPlusFragment.newInstance(),
            )
        binding.viewPager.let {
            // The pager is given its fragments first, then the tab layout is bound to it with a
            // line indicator.
            TabHelper.setupViewPager(it, fragments, tabs, supportFragmentManager, this)
            TabHelper.bindTabLayout(binding.tabLayout, it, tabs, IndicatorStyle.LINE_INDICATOR)
            // With a limit of 2, both pages stay created, so switching tabs does not rebuild
            // either fragment.
            it.offscreenPageLimit = fragments.size
            // Stops any view inside the pager from taking focus.
            it.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
            // Users cannot swipe between pages; the page changes only from code, such as the tab
            // binding or the currentItem assignment below.
            it.isUserInputEnabled = false
            // Set after the pager is configured so the requested page exists when it is selected.
            it.currentItem = index
        }
        // Every row starts inactive until the first audit result arrives.
        applyTint(binding.tvAccountPermission, false)
        applyTint(binding.tvAccountExtraPermission, false)
        applyTint(binding.tvPoiPermission, false)
        applyTint(binding.tvPoaPermission, false)
    }

    /**
     * Rows are changed only if they already have a left drawable. The withdrawal row gets a
     * different drawable taken from a theme attribute instead of a tint; every other row is tinted
     * with a theme colour.
     */
    open fun applyTint(
        tv: TextView,
        isPass: Boolean,
    ) {
        val drawable = tv.compoundDrawables[0]
        if (isPass) {
            drawable?.mutate()?.let {
                // For the withdrawal row the pass and fail looks come from separate drawables,
                // imgPermissionWithdrawal and imgPermissionWithdrawalFailed.
                if (tv.id != R.id.tvTitleWithdrawal) {
                    val drawableTint = ColorStateList.valueOf(this.getAttrColor(R.attr.color_c1e1e1e_cebffffff))
                    TextViewCompat.setCompoundDrawableTintList(tv, drawableTint)
                } else {
                    tv.setCompoundDrawablesWithIntrinsicBounds(
                        ContextCompat.getDrawable(this, this.themeDrawableRes(R.attr.imgPermissionWithdrawal)),
                        null,
                        null,
                        null,
                    )
                }
            }
            // The text colour is set whether or not a drawable was present.
            tv.setTextColor(
                this.getAttrColor(R.attr.color_c1e1e1e_cebffffff),
            )
        } else {
            drawable?.mutate()?.let {
                if (tv.id != R.id.tvTitleWithdrawal) {
                    val drawableTint =
                        ColorStateList.valueOf(this.getAttrColor(R.attr.color_c731e1e1e_c61ffffff))
                    TextViewCompat.setCompoundDrawableTintList(tv, drawableTint)
                } else {
                    tv.setCompoundDrawablesWithIntrinsicBounds(
                        ContextCompat.getDrawable(
                            this,
                            this.themeDrawableRes(R.attr.imgPermissionWithdrawalFailed),
                        ),
                        null,
                        null,
                        null,
                    )
                }
            }
            tv.setTextColor(
                this.getAttrColor(R.attr.color_c731e1e1e_c61ffffff),
            )
        }
    }

    /**
     * Turns the account code into an English status key. For example "0" and "4" both give Under
     * Review, "2" and "9" give Rejected, and null or any unlisted code gives Unverified. Only "1"
     * counts as verified, which matches the checks in applyAuditStatus.
     */
    fun applyAccountStatus(it: AuditStatusData.Obj) {
        it.let {
            val status =
                when (it.accountAuditStatus) {
                    "0" -> "Under Review"
                    "1" -> "Verified"
                    "2" -> "Rejected"
                    "3" -> "Unverified"
                    "4" -> "Under Review"
                    "-1" -> "Unverified"
                    "9" -> "Rejected"
                    else -> "Unverified"
                }
            setStatusText(binding.tvAccountStatus, status)
        }
    }

    /**
     * POI codes follow their own table: "2" means Verified while "1" means Unverified, so the same
     * digit means different things here and for the account.
     */
    fun applyPoiStatus(it: AuditStatusData.Obj) {
        it.let {
            val status =
                when (it.poiAuditStatus) {
                    "0" -> "Under Review"
                    "1" -> "Unverified"
                    "2" -> "Verified"
                    "3" -> "Rejected"
                    "4" -> "Under Review"
                    else -> "Unverified"
                }
            setStatusText(binding.tvPoiStatus, status)
        }
    }

    /**
     * A null object is ignored, so every badge and row keeps its last state.
     */
    fun applyAuditStatus(it: AuditStatusData.Obj?) {
        it?.let {
            applyAccountStatus(it)
            applyPoiStatus(it)

            // The overall badge combines both checks: account "1" with POI "2" gives Verified, and
            // only one of them, for example account "1" with POI "0", gives Semi-Verified. Neither
            // gives Get Verified.
            when {
                it.accountAuditStatus == "1" && it.poiAuditStatus == "2" -> {
                    setStatusText(binding.tvVerifyStatus, "Verified")
                }
                it.accountAuditStatus == "1" || it.poiAuditStatus == "2" -> {
                    setStatusText(binding.tvVerifyStatus, "Semi-Verified")
                }
                else -> {
                    setStatusText(binding.tvVerifyStatus, "Get Verified")
                }
            }

            // The extra-permission row depends on the same account check as the main account row.
            applyTint(binding.tvAccountPermission, it.accountAuditStatus == "1")
            applyTint(binding.tvAccountExtraPermission, it.accountAuditStatus == "1")
            applyTint(binding.tvPoiPermission, it.poiAuditStatus == "2")
            // The POA row is tinted from poaAuditStatus alone and has no badge of its own here.
            applyTint(binding.tvPoaPermission, it.poaAuditStatus == "2")

            // The IBT row is hidden when neither IBT status is present
            if (it.ibtPoaAuditStatus.isNullOrBlank() && it.ibtPoiAuditStatus.isNullOrBlank()) {
                // The row is reset to inactive before it is hidden, so it does not show a stale
                // pass state if it becomes visible again later.
                applyTint(binding.tvIbtPermission, false)
                binding.tvIbtPermission.visibility = View.GONE
            } else {
                // Both IBT codes must be "2" for the row to pass; if one is blank and the other is
                // "2", the row is shown but stays inactive.
                if (it.ibtPoaAuditStatus == "2" && it.ibtPoiAuditStatus == "2") {
                    applyTint(binding.tvIbtPermission, true)
                    binding.tvIbtPermission.visibility = View.VISIBLE
                } else {
                    applyTint(binding.tvIbtPermission, false)
                    binding.tvIbtPermission.visibility = View.VISIBLE
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The status is fetched again on every resume, so changes made on other screens show on
        // return; the result reaches the views only through the observer registered in
        // onAfterInit.
        viewModel.getAuditStatusApi()
    }

    override fun onAfterInit() {
        super.onAfterInit()
        // A LiveData observer tied to this activity's lifecycle receives values only while the
        // activity is started and is removed when it is destroyed.
        viewModel.accountStatusLiveData.observe(this) {
            applyAuditStatus(it)
        }
    }

    companion object {
        /**
         * Launches the concrete AuthenticationActivity rather than this base class, with the same
         * extras and keys.
         */
        fun start(
            context: Context,
            name: String? = null,
            icon: String? = null,
            index: Int = 0,
        ) {
            val starter =
                Intent(context, AuthenticationActivity::class.java)
                    .putExtra("name", name)
                    .putExtra("icon", icon)
                    .putExtra("index", index)
            context.startActivity(starter)
        }

        /**
         * Gives only the localized label, with no styling; Semi-Verified maps to
         * R.string.partially_verified, and any unlisted status falls to R.string.unverified.
         */
        fun getStatusText(
            context: Context,
            status: String,
        ): String {
            return when (status) {
                "Under Review" -> context.getString(R.string.under_review)
                "Verified" -> context.getString(R.string.verified)
                "Semi-Verified" -> context.getString(R.string.partially_verified)
                "Get Verified" -> context.getString(R.string.get_verified)
                "Rejected" -> context.getString(R.string.rejected)
                else -> context.getString(R.string.unverified)
            }
        }

        /**
         * The screen's own badge calls land here. An unmatched key changes nothing and returns the
         * view's existing text.
         */
        fun setStatusText(
            view: TextView,
            poaStatus: String,
        ): CharSequence {
            when (poaStatus) {
                "Under Review" -> {
                    view.text = view.context.getString(R.string.under_review)
                    view.setTextColor(ContextCompat.getColor(view.context, R.color.common_down_color))
                    view.background =
                        ContextCompat.getDrawable(
                            view.context,
                            R.drawable.draw_shape_cf9ebe6_c3b2f2f_r100,
                        )
                    // Removes any tick left on the view by an earlier call, since these states
                    // show no leading icon.
                    view.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
                }

                "Rejected" -> {
                    view.text = view.context.getString(R.string.rejected)
                    view.setTextColor(ContextCompat.getColor(view.context, R.color.cf44040))
                    view.background =
                        ContextCompat.getDrawable(view.context, R.drawable.draw_shape_cfae9e8_c3c2d32_r100)
                    view.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
                }

                "Semi-Verified" -> {
                    // This version uses R.string.partially_verified as the Semi-Verified label.
                    view.text = view.context.getString(R.string.partially_verified)
                    view.setTextColor(ContextCompat.getColor(view.context, R.color.cff8e5c))
                    view.background =
                        ContextCompat.getDrawable(view.context, R.drawable.draw_shape_cfcebe5_c3e3535_r100)
                    val drawable =
                        ContextCompat
                            .getDrawable(view.context, R.drawable.bitmap_img_source_tick11x8_ce35728)
                    drawable?.let {
                        it.setBounds(0, 0, it.intrinsicWidth, it.intrinsicHeight)
                    }
                    view.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null)
                }

                "Verified" -> {
                    view.text = view.context.getString(R.string.verified)
                    view.setTextColor(ContextCompat.getColor(view.context, R.color.c00c79c))
                    view.background =
                        ContextCompat.getDrawable(view.context, R.drawable.draw_shape_ce5f7f3_c283b3d_r100)
                    val drawable =
                        ContextCompat
                            .getDrawable(view.context, R.drawable.bitmap_img_source_tick11x8_c00c79c)
                    drawable?.let {
                        it.setBounds(0, 0, it.intrinsicWidth, it.intrinsicHeight)
                    }
                    view.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null)
                }

                "Unverified", "Get Verified" -> {
                    // Get Verified and Unverified share colours and background and differ only in
                    // the string.
                    view.text =
                        view.context.getString(
                            if (poaStatus == "Get Verified") {
                                R.string.get_verified
                            } else {
                                R.string.unverified
                            },
                        )
                    // This colour is resolved from a theme attribute at call time, so it follows
                    // the current theme.
                    view.setTextColor(
                        view.context.getAttrColor(R.attr.color_ca61e1e1e_c99ffffff),
                    )
                    view.background =
                        ContextCompat.getDrawable(view.context, R.drawable.draw_shape_ce8e8e8_c414348_r100)
                    view.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
                }
            }
            return view.text
        }

        /**
         * "grey" and any unlisted key, including null, give the same right-arrow circle drawable.
         */
        fun setStatusIcon(
            view: TextView,
            icon: String?,
        ) {
            val drawable =
                when (icon) {
                    "green" -> {
                        ContextCompat.getDrawable(view.context, R.drawable.icon2_cb_tick_circle_c15b374)
                    }

                    "orange" -> {
                        ContextCompat.getDrawable(view.context, R.drawable.icon2_cb_tick_circle_ce35728)
                    }

                    "grey" -> {
                        ContextCompat.getDrawable(
                            view.context,
                            R.drawable.draw_bitmap_circle_right_c731e1e1e_c61ffffff,
                        )
                    }

                    "Rejected" -> {
                        ContextCompat.getDrawable(view.context, R.drawable.icon2_close_circle_cb)
                    }

                    else -> {
                        ContextCompat.getDrawable(
                            view.context,
                            R.drawable.draw_bitmap_circle_right_c731e1e1e_c61ffffff,
                        )
                    }
                }
            // The start slot is left empty when the drawable cannot be loaded.
            drawable?.let {
                it.setBounds(0, 0, it.intrinsicWidth, it.intrinsicHeight)
            }
            view.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null)
        }
    }
}
