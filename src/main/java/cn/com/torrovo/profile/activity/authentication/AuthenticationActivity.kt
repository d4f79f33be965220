/*
 * Binds the shared verification screen to concrete binding and view-model types and overrides how
 * permission rows are tinted, caching the two theme colours it needs. Its companion offers three
 * helpers: one starts the screen with optional header extras, one styles a status badge from a
 * fixed set of English status keys, and one picks a leading icon from a colour key. The badge
 * helper writes text, text colour, a pill background and an optional tick into the given TextView
 * and hands back the text it set. Both view helpers work only on the view passed in and keep no
 * state between calls.
 */
package cn.com.torrovo.profile.activity.authentication

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.widget.TextView
import androidx.core.content.ContextCompat
import cn.com.torrovo.R
import unnamed.AuthBinding
import unnamed.getAttrColor
import unnamed.wrap
import androidx.core.widget.TextViewCompat

/**
 * Only the tint logic is replaced here; the layout setup, audit-status observer and code-to-label
 * mapping all come from the base class with these type arguments.
 */
class AuthenticationActivity : AuthenticationActivityMain<AuthBinding, AuthViewModel>() {
    /**
     * Resolved from a theme attribute on first use rather than at construction, when the
     * activity's theme is not yet available; after that the value stays cached for this instance.
     */
    private val activeColor by lazy {
        getAttrColor(R.attr.color_c1e1e1e_cebffffff)
    }
    /**
     * Used here only for the text of rows whose check has not passed.
     */
    private val inactiveColor by lazy {
        getAttrColor(R.attr.color_c731e1e1e_c61ffffff)
    }

    /**
     * Unlike the base version, no row is special-cased by id; every row goes through the same
     * mutate, wrap and tint path, and the pass flag decides the text colour.
     */
    override fun applyTint(
        tv: TextView,
        isPass: Boolean,
    ) {
        // Index 0 of compoundDrawables is the left slot; when a row has none, the let blocks are
        // skipped and only the text colour changes.
        val drawable = tv.compoundDrawables[0]
        if (isPass) {
            // mutate() gives this drawable its own state, so tinting it does not spill onto other
            // views that loaded the same resource.
            drawable?.mutate()?.let {
                val wrap = it.wrap()
                val drawableTint = ColorStateList.valueOf(activeColor)
                // The tint list is set on the TextView, then the wrapped drawable is put back in
                // the left slot with its intrinsic size so the tint applies to it.
                TextViewCompat.setCompoundDrawableTintList(tv, drawableTint)
                tv.setCompoundDrawablesWithIntrinsicBounds(wrap, null, null, null)
            }
            // A passed row shows active-coloured text.
            tv.setTextColor(activeColor)
        } else {
            drawable?.mutate()?.let {
                val wrap = it.wrap()
                val drawableTint = ColorStateList.valueOf(activeColor)
                TextViewCompat.setCompoundDrawableTintList(tv, drawableTint)
                tv.setCompoundDrawablesWithIntrinsicBounds(wrap, null, null, null)
            }
            // A row that has not passed keeps the dimmer text colour.
            tv.setTextColor(inactiveColor)
        }
    }

    companion object {
        /**
         * The keys "name", "icon" and "index" must match those read by the base class; a null name
         * or icon makes it fall back to the signed-in user's values, and index picks the starting
         * tab.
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
         * Returns view.text after styling. A key outside the five handled cases matches no branch,
         * so the view is left as it was and its current text is returned.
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
                    // Clearing the compound drawables removes a tick left by an earlier Verified
                    // or Semi-Verified call on the same view.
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
                    view.text = view.context.getString(R.string.semi_verified)
                    view.setTextColor(ContextCompat.getColor(view.context, R.color.cff8e5c))
                    view.background =
                        ContextCompat.getDrawable(view.context, R.drawable.draw_shape_cfcebe5_c3e3535_r100)
                    // Semi-Verified and Verified are the only states that get a leading tick, each
                    // with its own colour.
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
                    view.text =
                        view.context.getString(
                            if (poaStatus == "Get Verified") {
                                R.string.get_verified
                            } else {
                                R.string.unverified
                            },
                        )
                    // This colour comes from a theme attribute, not a fixed colour resource, so it
                    // follows the active theme.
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
         * Keys "green", "orange", "grey" and "Rejected" are matched exactly; null or any other
         * value gets the same drawable as "grey".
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
            // If the resource cannot be loaded the drawable is null, and the call below leaves the
            // start slot empty.
            drawable?.let {
                it.setBounds(0, 0, it.intrinsicWidth, it.intrinsicHeight)
            }
            // The relative start slot sits on the right in right-to-left layouts.
            view.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null)
        }
    }
}
