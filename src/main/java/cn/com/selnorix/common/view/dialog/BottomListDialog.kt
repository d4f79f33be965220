/*
 * Shows a bottom popup with a title, an icon, a list of detail strings and one button whose action
 * runs from B() rather than from the button click. The companion show() builds it through
 * PopupBuilder with a themed shadow colour, the ok string and a themed icon, loads the details
 * with setDetail and then calls G(). setDetail only feeds the lazily created adapter, so it can
 * run before A() binds the RecyclerView; A() then attaches that adapter with its data already set.
 */
package cn.com.selnorix.common.view.dialog

import android.content.Context
import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.LinearLayoutManager
import cn.com.selnorix.R
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.xpopup.core.BottomPopupView
import unnamed.BottomListBinding
import unnamed.OnItemClickListener
import unnamed.PopupBuilder
import unnamed.ThemeManager

class BottomListDialog(
    context: Context,
    private val titleString: String,
    private val buttonString: String,
    @DrawableRes private val iconResource: Int,
    private val click: () -> Unit,
) : BottomPopupView(context) {

    companion object {
        fun show(
            context: Context,
            title: String,
            vararg detail: String,
            onButtonClick: () -> Unit,
        ) {
            // The cast relies on asCustom returning the same BottomListDialog instance it was
            // given.
            val popup = (PopupBuilder.Builder(context)
                .shadowBgColor(
                    ThemeManager.instance.getColor(
                        context,
                        R.attr.color_cffffff_c272727
                    )
                )
                .asCustom(
                    BottomListDialog(
                        context,
                        title,
                        context.getString(R.string.ok),
                        ThemeManager.instance.getIcon(context, R.attr.icon2FASuccessful),
                        onButtonClick
                    )
                ) as BottomListDialog)
                .also {
                    // The spread passes the vararg array on unchanged; with no details the list
                    // stays empty.
                    it.setDetail(*detail)
                }
            popup.G()
        }
    }



    private var binding: BottomListBinding? = null
    private val adapter by lazy { BottomListAdapter() }

    override fun A() {
        super.A()
        binding = BottomListBinding.bind(popupImplView).also { yb ->
            yb.titleText.text = titleString
            yb.confirmButton.text = buttonString
            yb.image.setImageResource(iconResource)
            yb.recyclerView.layoutManager = LinearLayoutManager(context)
            yb.recyclerView.adapter = adapter
            // The button only calls n(); the caller's action is run later by B().
            yb.confirmButton.setOnClickListener { n() }
        }
    }

    override fun B() {
        super.B()
        click()
    }

    override fun getImplLayoutId() = R.layout.dialog_bottom_list

    fun setDetail(vararg details: String) {
        // toList copies the array, so later changes to the caller's array do not reach the
        // adapter.
        adapter.setNewInstance(details.toList())
    }

    class BottomListAdapter :
        OnItemClickListener<String>(R.layout.item_popup_bottom_list_string) {
        /**
         * Each item string goes into the tv view of item_popup_bottom_list_string; no click
         * handling is added here.
         */
        override fun convert(holder: BaseViewHolder, item: String) {
            holder.setText(R.id.tv, item)
        }
    }
}
