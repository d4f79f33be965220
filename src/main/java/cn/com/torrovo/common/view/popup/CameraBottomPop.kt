/*
 * Shows a bottom popup that lists string options, with a title and a cancel button. The
 * constructor is private, so the popup can only be made through Builder, which copies the title,
 * list and callback into it. onCreate binds these values. A tap on an item reports its position
 * and then dismisses, while cancel dismisses without calling back.
 */
package cn.com.torrovo.common.view.popup

import android.content.Context
import androidx.core.view.isVisible
import cn.com.torrovo.R
import com.lxj.xpopup.core.BottomPopupView
import unnamed.CameraImageAdapter
import unnamed.PopupCameraBottomBinding

class CameraBottomPop private constructor(context: Context) : BottomPopupView(context){

    var title: String? = null
    /**
     * Builder.build always sets this, to an empty list by default, before onCreate reads it.
     */
    lateinit var dataList: ArrayList<String>
    private var itemClickListener:((Int) -> Unit)? = null
    override fun onCreate() {
        super.onCreate()
        val mBinding = PopupCameraBottomBinding.bind(popupImplView)
        mBinding.tvTitle.text = title
        mBinding.tvCancel.isVisible = true
        val mRcvAdapter = CameraImageAdapter()
        mBinding.recyclerView.adapter = mRcvAdapter
        // The adapter gets the same list object that was passed to setDataList.
        mRcvAdapter.setNewInstance(dataList)

        mBinding.tvCancel.setOnClickListener {
            dismiss()
        }
        mRcvAdapter.setOnItemClickListener { adapter, view, position ->
            itemClickListener?.invoke(position)
            dismiss()
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.popup_camera_bottom
    }

    class Builder {
        private var mTitle:String? = null
        private var mDataList = ArrayList<String>()
        private var mCallback:((Int) -> Unit)? = null

        fun setTitle(title:String): Builder {
            mTitle = title
            return this
        }

        fun setDataList(listData:ArrayList<String>): Builder{
            mDataList = listData
            return this
        }

        fun setCallback(callback:((Int) -> Unit)): Builder{
            mCallback = callback
            return this
        }

        fun build(context: Context):CameraBottomPop{
            return CameraBottomPop(context).apply {
                // A title that was never set is shown as an empty string.
                title = mTitle ?: ""
                dataList = mDataList
                itemClickListener = mCallback
            }
        }
    }
}
