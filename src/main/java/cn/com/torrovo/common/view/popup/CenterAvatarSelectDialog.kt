/*
 * Shows a centered dialog with a three-column grid of avatars. Tapping a cell stores its url as
 * the adapter's selection. Confirm passes that url, which may be null, to the listener from
 * setOnSelectListener and then dismisses. Cancel only dismisses. Builder caps the dialog height at
 * 45% of the screen.
 */
package cn.com.torrovo.common.view.popup

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import cn.com.torrovo.data.strategy.SelectAllPicBean
import cn.com.torrovo.widget.dialog.base.CenterDialog
import unnamed.AvatarAdapter
import unnamed.BaseDialogBuilder
import unnamed.DensityUtil
import unnamed.DensityUtil.dp
import unnamed.DialogCenterAvatarSelectBinding
import com.luck.picture.lib.decoration.GridSpacingItemDecoration

@SuppressLint("ViewConstructor")
class CenterAvatarSelectDialog(context: Context, maxModalHeight: Int) :
    CenterDialog<DialogCenterAvatarSelectBinding>(
        context,
        DialogCenterAvatarSelectBinding::inflate,
        maxHeight = maxModalHeight,
    ) {
    /**
     * The adapter is created on first use, so setData, setSelectItem and onContentCreated may run
     * in any order and all reach the same instance.
     */
    private val adapterLazy = lazy { AvatarAdapter() }

    private val adapter by adapterLazy

    private var onSelectListener: ((String?) -> Unit)? = null

    override fun onContentCreated() {
        super.onContentCreated()

        mContentBinding.apply {
            recyclerView.layoutManager = GridLayoutManager(context, 3)
            // The span count 3 must match the GridLayoutManager's 3 so the spacing lines up with
            // the columns.
            recyclerView.addItemDecoration(
                GridSpacingItemDecoration(
                    3,
                    20.dp,
                    false
                )
            )
            recyclerView.adapter = adapter

            // getOrNull turns an out-of-range position into a null selection instead of throwing,
            // and the full refresh rebinds every cell against the new selected value.
            adapter.setOnItemClickListener { _, _, position ->
                adapter.selected = adapter.data.getOrNull(position)?.url
                adapter.notifyDataSetChanged()
            }

            tvCancel.setOnClickListener {
                dismiss()
            }
            tvConfirm.setOnClickListener {
                // The listener runs before dismiss, and a later setOnSelectListener call replaces
                // the earlier callback.
                onSelectListener?.invoke(adapter.selected)
                dismiss()
            }
        }
    }

    fun setOnSelectListener(callback: ((String?) -> Unit)) {
        onSelectListener = callback
    }

    val hasSelection: Boolean
        get() {
            return adapter.data.isNotEmpty()
        }

    fun setData(dataList: List<SelectAllPicBean.Obj>?) {
        adapter.setList(dataList)
    }

    fun setSelectItem(avatarUrl: String?) {
        adapter.selected = avatarUrl
        adapter.notifyDataSetChanged()
    }

    class Builder(activity: Activity) : BaseDialogBuilder<Builder>(activity) {
        override fun createDialog(context: Context): CenterDialog<*> {
            return CenterAvatarSelectDialog(
                context,
                (DensityUtil.getScreenHeight() * 0.45).toInt()
            )
        }

        fun getDialog(): CenterAvatarSelectDialog {
            // The cast holds because createDialog above returns a CenterAvatarSelectDialog.
            return build() as CenterAvatarSelectDialog
        }
    }
}
