/*
 * Lets the user pick a country and an importance level, then returns both as extras of a RESULT_OK
 * Intent on confirm. The starting choices come from the "areaCode" and "importance" extras, each
 * passed through ifNull("all"). Both choices live in view-model LiveData. A priority click only
 * writes its value, and an observer restyles the four buttons from it. A country click writes its
 * value and repaints the old and new rows of the adapter. Opening and returning use the same extra
 * keys, so a returned result can be passed back into createIntent.
 */
package cn.com.torrovo.signals.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.AppCompatTextView
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmActivity
import cn.com.torrovo.signals.viewModel.FiltersViewModel
import unnamed.ActivityFiltersBinding
import unnamed.FiltersCountryAdapter
import unnamed.ThemeUtils
import unnamed.bindAdapter
import unnamed.clickNoRepeat
import unnamed.itemClickWithTrigger
import unnamed.ifNull

open class FiltersActivityMain<VB : ActivityFiltersBinding, VM : FiltersViewModel> : BaseMvvmActivity<VB, VM>() {

    companion object {
        /**
         * A null argument is stored as a null extra, which onRestoreData then passes through
         * ifNull("all").
         */
        fun createIntent(context: Context?, areaCode: String?, importance: String?): Intent {
            val intent = Intent(context, FiltersActivity::class.java)
            intent.putExtra("areaCode", areaCode)
            intent.putExtra("importance", importance)
            return intent
        }
    }

    /**
     * Created on first use in initView. It is shared by the recycler view, the uiListLiveData
     * binding and the item click handler.
     */
    private val adapter by lazy { FiltersCountryAdapter() }

    override fun onRestoreData(savedInstanceState: Bundle?) {
        super.onRestoreData(savedInstanceState)
        viewModel.selectedCountryLivedata.value = intent.getStringExtra("areaCode").ifNull("all")
        viewModel.selectedPriorityLivedata.value = intent.getStringExtra("importance").ifNull("all")
    }

    override fun initView() {
        // The marked row is seeded from the starting country before any list data arrives. After
        // that, only the item click handler updates it.
        adapter.selectedAreaCode = viewModel.selectedCountryLivedata.value
        binding.recyclerView.adapter = adapter
    }

    // Resets all priority buttons to the unselected style
    fun resetPriorityButtons() {
        with(binding) {
            allButton.setTextColor(ThemeUtils.getAttrColor(this@FiltersActivityMain, R.attr.color_c1e1e1e_cebffffff))
            allButton.setBackgroundResource(R.drawable.draw_shape_c1f1e1e1e_c1fffffff_r100)
            highButton.setTextColor(ThemeUtils.getAttrColor(this@FiltersActivityMain, R.attr.color_c1e1e1e_cebffffff))
            highButton.setBackgroundResource(R.drawable.draw_shape_c1f1e1e1e_c1fffffff_r100)
            mediumButton.setTextColor(ThemeUtils.getAttrColor(this@FiltersActivityMain, R.attr.color_c1e1e1e_cebffffff))
            mediumButton.setBackgroundResource(R.drawable.draw_shape_c1f1e1e1e_c1fffffff_r100)
            lowButton.setTextColor(ThemeUtils.getAttrColor(this@FiltersActivityMain, R.attr.color_c1e1e1e_cebffffff))
            lowButton.setBackgroundResource(R.drawable.draw_shape_c1f1e1e1e_c1fffffff_r100)
        }
    }

    // Applies the selected style to one priority button
    fun selectPriorityButton(view: AppCompatTextView) {
        view.setTextColor(ThemeUtils.getAttrColor(this, R.attr.color_cebffffff_c1e1e1e))
        view.setBackgroundResource(R.drawable.draw_shape_c1e1e1e_cebffffff_r100)
    }

    override fun onInitListener() {
        super.onInitListener()
        // Every change clears all four buttons, then highlights the one matching the value. A
        // value outside "all", "high", "medium" and "low" leaves none highlighted.
        viewModel.selectedPriorityLivedata.observe(this) { newValue ->
            resetPriorityButtons()
            with(binding) {
                when (newValue) {
                    "all" -> {
                        selectPriorityButton(allButton)
                    }
                    "high" -> {
                        selectPriorityButton(highButton)
                    }
                    "medium" -> {
                        selectPriorityButton(mediumButton)
                    }
                    "low" -> {
                        selectPriorityButton(lowButton)
                    }
                }
            }
        }
        viewModel.uiListLiveData.bindAdapter(this, adapter)
    }

    override fun onAfterInit() {
        super.onAfterInit()
        with(binding) {
            allButton.setOnClickListener {
                viewModel.selectedPriorityLivedata.value = "all"
            }
            highButton.setOnClickListener {
                viewModel.selectedPriorityLivedata.value = "high"
            }
            mediumButton.setOnClickListener {
                viewModel.selectedPriorityLivedata.value = "medium"
            }
            lowButton.setOnClickListener {
                viewModel.selectedPriorityLivedata.value = "low"
            }

            // The result carries the LiveData values as they are at the moment of the tap. The
            // country can be null if the tapped row was missing.
            confirmButton.clickNoRepeat {
                Intent().apply {
                    putExtra("areaCode", viewModel.selectedCountryLivedata.value)
                    putExtra("importance", viewModel.selectedPriorityLivedata.value)
                    setResult(Activity.RESULT_OK, this)
                }
                finish()
            }
        }
        adapter.itemClickWithTrigger { _, _, position ->
            viewModel.selectedCountryLivedata.value = adapter.getItemOrNull(position)?.areaCode
            // The previously marked row must be looked up before selectedAreaCode is overwritten.
            // Example: moving from row 2 to row 5 repaints rows 2 and 5. If the old code is not in
            // the list, the index is -1 and only row 5 is repainted.
            val oldPosition = adapter.data.indexOfFirst {
                it.areaCode == adapter.selectedAreaCode
            }
            adapter.selectedAreaCode = adapter.getItemOrNull(position)?.areaCode
            if (oldPosition != -1) {
                adapter.notifyItemChanged(oldPosition)
            }
            // The tapped row is always repainted. If it was already marked, the same position is
            // notified twice.
            adapter.notifyItemChanged(position)
        }
    }
}
