/*
 * Models a platform account-type response: a nullable Data holds title info and a list of
 * account-type categories. Each category supplies its own tag label (background, text and text
 * colour) and display text through LabelProvider. Every label choice compares mtCategoryName to a
 * fixed name ignoring case, so "MT5" and "mt5" take the same branch.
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
data class PlatFormAccountData(
    val data: Data?
): BaseBean() {

    @Keep
    data class Data(
        var info: PlatTitleInfo? = null,
        var accountTypesCategoryList: MutableList<AccountTypesCategory>? = null,
    )

    @Keep
    data class PlatTitleInfo(
        var showIslamic: Boolean? = null,
        var defaultCurrency: String? = null,
        var accountTypeTitle: AccountTypeTitle? = null,
    )

    @Keep
    data class AccountTypeTitle(
        var mt4Title: String? = null,
        var mt4Content: String? = null,
        var mt5Title: String? = null,
        var mt5Content: String? = null,
        var mtsTitle: String? = null,
        var mtsContent: String? = null,
        var vtsTitle: String? = null,
        var vtsContent: String? = null,
    )

    @Keep
    data class AccountTypesCategory(
        val displayCategoryName: String?,
        val listImage: List<Image?>?,
        val accountTypes: List<PlatFormAccountType?>?,
        val mtCategoryName: String?,
        val mtCategoryNum: String?
    ): LabelProvider {
        /**
         * Resolves a themed drawable attribute for the category, and "vts" reuses the mts
         * background. A null mtCategoryName never equals any of the names, so it and any unknown
         * name fall to else and return 0 rather than null.
         */
        override fun getLabelBgRes(context: Context): Int? {
            return when {
                mtCategoryName.equals("mt5", true) -> {
                    ThemeUtils.getAttrResId(context, R.attr.drawable_mt5_tag_label_bg)
                }

                mtCategoryName.equals("mts", true) -> {
                    ThemeUtils.getAttrResId(context, R.attr.drawable_mts_tag_label_bg)
                }

                mtCategoryName.equals("vts", true) -> {
                    ThemeUtils.getAttrResId(context, R.attr.drawable_mts_tag_label_bg)
                }

                else -> {0}
            }
        }

        /**
         * For example, "VTS" gives the self_developed text, while a null or unknown name gives an
         * empty string.
         */
        override fun getLabelStr(context: Context): String? {
            return when {
                mtCategoryName.equals("mt5", true) -> {
                    context.getString(R.string.recommended)
                }

                mtCategoryName.equals("mts", true) -> {
                    context.getString(R.string.popular)
                }

                mtCategoryName.equals("vts", true) -> {
                    context.getString(R.string.self_developed)
                }

                else -> {""}
            }
        }

        /**
         * Only mt5 gets the c1e1e1e colour; every other value, null included, gets cebffffff.
         */
        override fun getLabelStrColor(context: Context): Int? {
            return if (mtCategoryName.equals("mt5", true)) {
                ContextCompat.getColor(context, R.color.c1e1e1e)
            } else {
                context.getColor(R.color.cebffffff)
            }
        }

        /**
         * Falls back to an empty string, so this value is never null.
         */
        override fun getShowItemValue(): String {
            return displayCategoryName ?: ""
        }
    }
}
