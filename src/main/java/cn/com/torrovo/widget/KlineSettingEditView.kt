/*
 * Edits up to three integer parameters of a K-line indicator, each shown as a title, an input
 * field and plus/minus buttons. setKlineSettingItem copies the item list into settingItems, fills
 * the rows and wires the buttons. changeNum and the per-field TextWatcher both write the new value
 * back into the same KlineSettingItem objects, and validateInput keeps each value between minNum
 * and maxNum. Rows without an item are made invisible, and for any other count an empty view is
 * shown instead.
 */
package cn.com.torrovo.widget

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import cn.com.torrovo.R
import cn.com.torrovo.common.view.popup.bean.KlineIndicatorItem
import cn.com.torrovo.common.view.popup.bean.KlineSettingItem
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import unnamed.KlineSettingEditBinding
import unnamed.ToastUtils
import unnamed.ifNull
import unnamed.toIntSafe

/**
 * K线指标参数设置控件, 最多三个参数, 每个参数可直接输入或通过加减按钮调整
 */
class KlineSettingEditView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defaultStyleAttr:Int = 0
) : ConstraintLayout(context, attributeSet, defaultStyleAttr) {

    private val mBinding by lazy { KlineSettingEditBinding.inflate(LayoutInflater.from(context), this) }

    /**
     * Reading mBinding here forces the lazy binding to inflate during construction, before init
     * runs. Index i in these four lists is row i+1.
     */
    private val titleViews = mutableListOf(
        mBinding.tvTitle1,
        mBinding.tvTitle2,
        mBinding.tvTitle3
    )

    private val editTexts = mutableListOf(
        mBinding.etNum1,
        mBinding.etNum2,
        mBinding.etNum3
    )

    private val addButtons = mutableListOf(
        mBinding.ivAdd1,
        mBinding.ivAdd2,
        mBinding.ivAdd3,
    )

    private val subtractButtons = mutableListOf(
        mBinding.ivSubtract1,
        mBinding.ivSubtract2,
        mBinding.ivSubtract3
    )

    private val settingItems = mutableListOf<KlineSettingItem>()

    init {
        initView()
    }

    private fun initView() {
        editTexts.forEachIndexed { index, c ->
            c.addTextChangedListener(object : TextWatcher{
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                // Does nothing until setKlineSettingItem has filled settingItems. After that,
                // every text change, including those made by setText in this class, is validated
                // against the row's item.
                override fun afterTextChanged(s: Editable?) {
                    settingItems.getOrNull(index)?.apply {
                        validateInput(c, this, s)
                    }
                }

            })

        }
    }

    // 根据参数个数显示对应的设置项
    fun setKlineSettingItem(itemData : KlineIndicatorItem?) {
        settingItems.clear()
        // The list is copied but the items are shared: the button lambdas below capture the same
        // item objects that the watcher reads by index.
        settingItems.addAll(itemData?.itemList ?: mutableListOf())
        itemData?.itemList?.forEachIndexed { index, item ->
            titleViews.getOrNull(index)?.let { titleView ->
                titleView.text = item.title
            }
            editTexts.getOrNull(index)?.let {
                // settingItems is already filled at this point, so this setText runs validateInput
                // for the row.
                it.setText(item.num.toString())
                it.setSelection(it.text?.length.ifNull())
            }
            addButtons.getOrNull(index)?.let {
                it.setOnClickListener {v->
                    changeNum(editTexts.getOrNull(index),item,true)
					SensorsDataAutoTrackHelper.trackViewOnClick(v)
                }
            }
            subtractButtons.getOrNull(index)?.let {
                it.setOnClickListener {v->
                    changeNum(editTexts.getOrNull(index),item,false)
					SensorsDataAutoTrackHelper.trackViewOnClick(v)
                }
            }
        }
        // Hidden rows use isInvisible so they keep their space. Any count other than 1 to 3,
        // including null or 0, shows only viewEmpty.
        when(itemData?.itemList?.size) {
            3 -> {
                mBinding.groupItem1.isVisible = true
                mBinding.groupItem2.isVisible = true
                mBinding.groupItem3.isVisible = true
                mBinding.viewEmpty.isVisible = false

            }
            2 -> {
                mBinding.groupItem1.isVisible = true
                mBinding.groupItem2.isVisible = true
                mBinding.groupItem3.isInvisible = true
                mBinding.viewEmpty.isVisible = false
            }
            1 -> {
                mBinding.groupItem1.isVisible = true
                mBinding.groupItem2.isInvisible = true
                mBinding.groupItem3.isInvisible = true
                mBinding.viewEmpty.isVisible = false
            }
            else->{
                mBinding.groupItem1.isInvisible = true
                mBinding.groupItem2.isInvisible = true
                mBinding.groupItem3.isInvisible = true
                mBinding.viewEmpty.isVisible = true
            }
        }

    }

    private fun changeNum(
        editText: AppCompatEditText?,
        item: KlineSettingItem,
        isIncrease: Boolean
    ) {
        val editTextString = editText?.text.toString()
        val originNumber = editTextString.toIntSafe()
        // A step past a bound leaves both item.num and the text unchanged. For example, with
        // maxNum 200 and text "200", newNum 201 fails the check and nothing is written.
        var newNum:Int = if (isIncrease) {
            originNumber + 1
        } else {
            originNumber - 1
        }
        if (isIncrease){
            if(newNum <= item.maxNum){
                item.num = newNum
                // setText also fires the field's watcher, which validates the new value once more.
                editText?.setText(newNum.toString())
                editText?.setSelection(editText.text?.length.ifNull())
            }
        }else{
            if(newNum >= item.minNum){
                item.num = newNum
                editText?.setText(newNum.toString())
                editText?.setSelection(editText.text?.length.ifNull())
            }
        }

        // Focus moves to the field on every press, even when the value did not change.
        editText?.requestFocus()

    }

    /**
     * Out-of-range input is replaced by item.default, not clamped: with minNum 1, maxNum 200 and
     * default 20, typing 250 shows 20. The setText calls re-enter this method through the watcher;
     * the second pass finds the value in range and only stores it.
     */
    private fun validateInput(editText: AppCompatEditText?, item: KlineSettingItem, s: Editable?) {
        if (editText==null || s==null) return
        if(s.toString().isNotEmpty()){
            var num = s.toString().toIntSafe()
            if(num > item.maxNum){
                num = item.default
                editText.setText(num.toString())
                editText.setSelection(editText.text?.length.ifNull())
            }else if(num < item.minNum){
                num = item.default
                editText.setText(num.toString())
                editText.setSelection(editText.text?.length.ifNull())
            }
            item.num = num
        }else{
            // An empty field becomes 0 when 0 is allowed. Otherwise it falls back to the default
            // and a toast reports the missing parameter. Either way the value is written back, so
            // the field never stays empty.
            if(item.minNum == 0){
                item.num = 0
            }else{
                item.num = item.default
                ToastUtils.showToast(context.getString(R.string.the_required_param_empty))
            }
            editText.setText(item.num.toString())
            editText.setSelection(editText.text?.length.ifNull())
        }
    }
}
