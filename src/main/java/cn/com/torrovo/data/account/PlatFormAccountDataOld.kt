/*
 * Models a response whose data groups account types under trading platforms, and gives each
 * platform group a label through LabelProvider. Each Obj picks its label text, background and text
 * color by matching platFormName case-insensitively against fixed names, so a group's look follows
 * its name alone.
 */
package cn.com.torrovo.data.account

import android.content.Context

import androidx.annotation.Keep
import androidx.core.content.ContextCompat

import cn.com.torrovo.R
import cn.com.torrovo.data.BaseBean

import unnamed.LabelProvider
import unnamed.ThemeUtils

@Keep
data class PlatFormAccountDataOld(
    val data: Data?
) : BaseBean() {
    @Keep
    data class Data(
        val accountTypeGroups: List<Obj>?
    )

    @Keep
    data class Obj(
        val displayPlatFormName: String?,
        val listImage: List<Image?>?,
        val listPlatFormAccountType: List<PlatFormAccountType?>?,
        val platFormName: String?,
        val platFormNum: String?,
        var platTypeTitle: PlatformTypeObj? = null,
    ) : LabelProvider {


        /**
         * Resolves the background from the current theme's attribute; a null or unmatched
         * platFormName yields 0 rather than null.
         */
        override fun getLabelBgRes(context: Context): Int? {
            return if ("mt5".equals(platFormName, true)) {
                ThemeUtils.getAttrResId(context, R.attr.drawable_mt5_tag_label_bg)
            } else if ("mts".equals(platFormName, true)) {
                ThemeUtils.getAttrResId(context, R.attr.drawable_mts_tag_label_bg)
            } else if ("vts".equals(platFormName, true)) {
                ThemeUtils.getAttrResId(context, R.attr.drawable_mts_tag_label_bg)
            } else {
                0
            }
        }

        /**
         * Any name other than the three matched gets an empty label, e.g. "MT4" gives "".
         */
        override fun getLabelStr(context: Context): String {
            return if ("mt5".equals(platFormName, true)) {
                context.getString(R.string.recommended)
            } else if ("mts".equals(platFormName, true)) {
                context.getString(R.string.popular)
            } else if ("vts".equals(platFormName, true)) {
                context.getString(R.string.self_developed)
            } else {
                ""
            }
        }

        /**
         * Only mt5 gets the first color; every other name, including null, gets the second.
         */
        override fun getLabelStrColor(context: Context): Int? {
            return if ("mt5".equals(platFormName, true)) {
                ContextCompat.getColor(context, R.color.c1e1e1e)
            } else {
                context.getColor(R.color.cebffffff)
            }
        }

        override fun getShowItemValue(): String {
            return displayPlatFormName ?: ""
        }
    }
}
