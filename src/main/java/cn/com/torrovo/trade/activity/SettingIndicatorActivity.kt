/*
 * Lists chart indicators from the view model and lets the user switch each one on or off, opening
 * a detail screen for types the registry supports. Any switch tap marks the screen as changed. On
 * back, saveIndicatorSettings stores the main-chart and sub-chart indicator types as JSON lists
 * under a per-account key prefix, then returns RESULT_OK; without a change it simply finishes.
 */
package cn.com.torrovo.trade.activity

import android.content.Context
import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import cn.com.torrovo.common.mvvm.base.BaseMvvmActivity
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.trade.viewmodel.SettingIndicatorViewModel
import cn.com.torrovo.util.GsonUtil
import unnamed.ActivitySettingIndicatorBinding
import unnamed.IndicatorRegistry
import unnamed.LogUtil
import unnamed.SettingIndicatorAdapter
import unnamed.UserSession
import unnamed.ifNull

class SettingIndicatorActivity : BaseMvvmActivity<ActivitySettingIndicatorBinding, SettingIndicatorViewModel>() {
    /**
     * Lazy, so viewModel.indicatorList is read only when the adapter is first used in initView.
     */
    val adapter by lazy { SettingIndicatorAdapter(this, viewModel.indicatorList) }

    /**
     * Set by any switch tap and read only by saveIndicatorSettings to decide whether anything is
     * written.
     */
    private var changed = false


    override fun initView() {
        binding.recyclerView.apply {
            layoutManager = LinearLayoutManager(this@SettingIndicatorActivity)
            adapter = this@SettingIndicatorActivity.adapter
        }
    }

    override fun enableBackHandler(): Boolean = true

    override fun onBackPressedHandled() {
        saveIndicatorSettings()
    }

    override fun onAfterInit() {
        binding.titleBar.setBackClickListener { saveIndicatorSettings() }
        adapter.setOnItemClick { position ->
            val bean = viewModel.indicatorList.getOrNull(position) ?: return@setOnItemClick
            val type = bean.type.ifNull()
            // The support check uses the ifNull() value, while the extra below carries the raw
            // bean.type.
            if (IndicatorRegistry.isDetailSupported(type)) {
                val intent = Intent(this@SettingIndicatorActivity, IndicatorDetailActivity::class.java)
                intent.putExtra("param_indicator_type", bean.type)
                startActivity(intent)
            }
        }
        adapter.setOnSwitchClick {
            changed = true
            viewModel.operationClickChangeData(it)
            adapter.notifyDataSetChanged()
        }
    }

    fun saveIndicatorSettings() {
        if (!changed) {
            finish()
            return
        }
        // The key prefix is the account id plus an underscore, for example "123_", or "default_"
        // when there is no account.
        val username = if (UserSession.hasAccountId()) {
            "${UserSession.getAccountId()}_"
        } else {
            "default_"
        }
        val mainJson = GsonUtil.toJson(
            viewModel.indicatorList.filter { it.dataType == SettingIndicatorViewModel.MAIN_USED }
                .map { it.type }
        )
        LogUtil.e("SettingIndicatorActivity", "mainJson---->${mainJson}")
        SpManager.setUsedMainChartIndicators(username, mainJson)

        val subJson = GsonUtil.toJson(
            viewModel.indicatorList.filter { it.dataType == SettingIndicatorViewModel.SUB_USED }
                .map { it.type }
        )
        LogUtil.e("SettingIndicatorActivity", "subJson---->${subJson}")
        SpManager.setUsedSubChartIndicators(username, subJson)


        // RESULT_OK is only set on this path, so a caller sees it only when at least one switch
        // was tapped.
        setResult(RESULT_OK)
        finish()
    }

    companion object Launcher {
        fun createIntent(context: Context): android.content.Intent = Intent(context, SettingIndicatorActivity::class.java)
    }

}
