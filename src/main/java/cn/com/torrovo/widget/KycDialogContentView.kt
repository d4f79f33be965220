/*
 * Lists verification steps as rows, each with a title and a status badge. setData takes pairs of a
 * type code and a nullable status code and replaces the adapter's list. For each row, the adapter
 * maps the type code to a title string, and maps the status code to badge text, text color,
 * background and, for one status only, a tick icon. The binding root itself is the list, and it
 * gets the adapter and spacing in init.
 */
package cn.com.torrovo.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import cn.com.torrovo.R
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import unnamed.BaseListAdapter
import unnamed.DensityUtil
import unnamed.KycDialogContentBinding
import unnamed.SpacingItemDecoration
import unnamed.ThemeUtils

class KycDialogContentView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val binding by lazy(LazyThreadSafetyMode.NONE) {
        KycDialogContentBinding.inflate(LayoutInflater.from(context), this, true)
    }

    private val adapter by lazy(LazyThreadSafetyMode.NONE) { DialogContentAdapter() }

    init {
        // The binding root is used directly as the RecyclerView. It receives 12dp of horizontal
        // spacing and no vertical spacing.
        binding.root.adapter = adapter
        binding.root.addItemDecoration(
            SpacingItemDecoration(
                horizontalSpacing = DensityUtil.dp2px(12),
                verticalSpacing = DensityUtil.dp2px(0)
            )
        )
    }

    /**
     * Each pair is (verification type code, status code or null). The status is null-tolerant:
     * null falls to the not-submitted badge.
     */
    fun setData(dataList: List<Pair<Int, Int?>>) {
        adapter.setList(dataList)
    }

    inner class DialogContentAdapter : BaseListAdapter<Pair<Int, Int?>>(
        R.layout.item_recycler_kyc_dialog_content
    ) {

        override fun convert(holder: com.chad.library.adapter.base.viewholder.BaseViewHolder, item: Pair<Int, Int?>) {
            holder.bindText(item)
        }

        private fun BaseViewHolder.bindText(item: Pair<Int, Int?>) {

            // A type code with no match gives an empty title, not an error.
            this.setText(R.id.tvTitle, getString(item.first))

            // getViewOrNull returns null when the row layout has no tvStatus view, and setStatus
            // then returns early.
            setStatus(this.getViewOrNull<AppCompatTextView>(R.id.tvStatus), item.second)

        }

        /**
         * 根据认证状态设置状态标签的文字和样式
         */
        fun setStatus(tvStatus: AppCompatTextView?, status: Int?) {

            if (tvStatus == null) return

            // Only 0, 1, 2 and 4 have their own badge. Null, 3 and every other value fall to the
            // else branch. For example, status 3 shows not_submitted.
            when (status) {
                0 -> {
                    tvStatus.text = getContext().getString(R.string.verified)
                    tvStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.c00c79c))
                    tvStatus.background = ContextCompat.getDrawable(getContext(), R.drawable.draw_shape_ce5f7f3_c283b3d_r100)
                    val tick: Drawable? = ContextCompat.getDrawable(getContext(), R.drawable.bitmap_img_source_tick11x8_c00c79c)?.apply {
                        setBounds(0, 0, intrinsicWidth, intrinsicHeight)
                    }
                    // Only the verified badge sets a start drawable. Every other branch clears it,
                    // because recycled rows would otherwise keep a tick from an earlier verified
                    // row.
                    tvStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(tick, null, null, null)
                }

                1 -> {
                    tvStatus.text = getContext().getString(R.string.under_review)
                    tvStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.ce35728))
                    tvStatus.background = ContextCompat.getDrawable(getContext(), R.drawable.draw_shape_cf9ebe6_c3b2f2f_r100)
                    tvStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
                }

                2 -> {
                    tvStatus.text = getContext().getString(R.string.rejected)
                    tvStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.cf44040))
                    tvStatus.background = ContextCompat.getDrawable(getContext(), R.drawable.draw_shape_cfae9e8_c3c2d32_r100)
                    tvStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
                }

                4 -> {
                    tvStatus.text = getContext().getString(R.string.pending)
                    tvStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.c007fff))
                    // Unlike the other branches, this background is resolved from a theme
                    // attribute to a resource id, not from a fixed drawable resource.
                    tvStatus.background = ContextCompat.getDrawable(getContext(), ThemeUtils.getAttrResId(getContext(), R.attr.color_ce0f0ff_c0c2c4d))
                    tvStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
                }

                else -> {

                    tvStatus.text = getContext().getString(R.string.not_submitted)
                    // This text color is resolved from a theme attribute, not from a color
                    // resource.
                    tvStatus.setTextColor(ThemeUtils.getAttrColor(getContext(), R.attr.color_ca61e1e1e_c99ffffff))
                    tvStatus.background = ContextCompat.getDrawable(getContext(), R.drawable.draw_shape_ce8e8e8_c414348_r100)
                    tvStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)

                }
            }

        }

        /**
         * 根据认证类型返回标题
         */
        fun getString(item: Int): String {
            // Codes 1, 2, 3, 11 and 12 have titles. For example, 11 gives
            // bank_transfer_verification, while 4 or 10 give "".
            return when (item) {
                1 -> getContext().getString(R.string.personal_details_verification)
                2 -> getContext().getString(R.string.identity_verification)
                3 -> getContext().getString(R.string.residency_address_verification)
                11 -> getContext().getString(R.string.bank_transfer_verification)
                12 -> getContext().getString(R.string.face_verification)
                else -> ""
            }
        }

    }

}
