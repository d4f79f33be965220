/*
 * Runs a search screen around the text in b: each edit updates the view model's input, switches
 * pager w between page 0 (blank input) and page 1 (submitted search), and swaps b's typeface.
 * Pressing the keyboard's search key with non-blank input moves to page 1, sends a click event,
 * hides the keyboard and logs an analytics event. Clicking c empties b, which goes back through
 * the text watcher to page 0. Focus, keyboard visibility and whether there is input are pushed
 * into view model flows. c's visibility is set both by a watcher here and by clearShowFlow.
 */
package cn.com.torrovo.signals.stsignal.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmActivity
import cn.com.torrovo.signals.stsignal.fragment.StSearchFragment
import cn.com.torrovo.signals.stsignal.viewmodel.StSignalSearchViewModel
import cn.com.torrovo.util.KeyboardUtil
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import unnamed.AnalyticsTracker
import unnamed.SearchBinding
import unnamed.StSignalSearchBinding
import unnamed.StringUtils
import unnamed.TabHelper
import androidx.core.content.res.ResourcesCompat

class StSignalSearchActivity : BaseMvvmActivity<StSignalSearchBinding, StSignalSearchViewModel>() {

    /**
     * Binds SearchBinding over the same root view as binding on first use, so b and c come from
     * this activity's own layout.
     */
    private val searchBinding by lazy {
        SearchBinding.bind(binding.root)
    }

    /**
     * Both fragments are created once, on first access, and are handed to TabHelper in the order
     * "top" then "search".
     */
    private val tabFragments by lazy {
        arrayListOf(
            StSearchFragment.newInstance("top"),
            StSearchFragment.newInstance("search")
        )
    }

    /**
     * Lazy, because getFont needs the activity's context, which is not ready while the constructor
     * runs property initializers.
     */
    private val regularTypeface by lazy {
        ResourcesCompat.getFont(this, R.font.gilroy_regular)
    }

    private val mediumTypeface by lazy {
        ResourcesCompat.getFont(this, R.font.gilroy_medium)
    }

    override fun initView() {
        searchBinding.b.setHint(R.string.search_strategy_or_signal_provider)

        searchBinding.b.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // A null Editable gives null != false, which is true, so null is handled like ""
                // or "   ".
                if (s?.toString()?.isBlank() != false) {
                    searchBinding.b.typeface = regularTypeface
                    viewModel.inputSearchLiveData.setValue("")
                    setPage(0)
                } else {
                    searchBinding.b.typeface = mediumTypeface
                    viewModel.inputSearchLiveData.setValue(s)
                    lifecycleScope.launch {
                        viewModel.sendEditorChangeEvent()
                    }
                }
                // Runs for both branches, so every edit emits true to hasInputFlow for non-blank
                // text and false otherwise.
                lifecycleScope.launch {
                    (s?.toString().isNullOrBlank()).let {
                        viewModel.hasInputFlow.emit(!it)
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        searchBinding.b.setOnFocusChangeListener { _, hasFocus ->
            lifecycleScope.launch { viewModel.isEditFocusFlow.emit(hasFocus) }

        }
        // A value of 0 is taken as the keyboard closing. clearFocus on b then also fires the focus
        // listener above with false.
        KeyboardUtil.registerSoftInputChangedListener(this) {
            if (it == 0) {
                searchBinding.b.clearFocus();
            }
            lifecycleScope.launch { viewModel.isSoftInputShowFlow.emit(it != 0) }
        }

        // Setting "" triggers the watcher above, which returns to page 0 and emits false to
        // hasInputFlow.
        searchBinding.c.setOnClickListener { v ->
            searchBinding.b.setText("")
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
        }

        searchBinding.b.setOnEditorActionListener { v, actionId, event ->
            var result = false
            // 判断是否是“搜索”动作
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // Checks the value the text watcher last stored in the view model, not v's current
                // text.
                if (viewModel.inputSearchLiveData.value.isNullOrBlank()) {
                    // 输入内容为空时不做处理

                } else {
                    // 在这里处理非空的输入内容
                    // 关闭键盘
                    lifecycleScope.launch {
                        // Switches the page before sending the click event and hiding the
                        // keyboard, all inside one coroutine.
                        setPage(1)
                        viewModel.sendClickEvent()
                        KeyboardUtil.hideSoftInput(this@StSignalSearchActivity)

                        val bundle = Bundle()
                        bundle.putString("Search_value", viewModel.inputSearchLiveData.value?.toString());
                        AnalyticsTracker.logEvent("ct_community_search_btn_click", bundle)

                    }

                }

                // The search action is consumed even when the input is blank, so nothing else
                // handles it. Every other action returns false.
                result = true // 事件已被处理
            }
            result // 如果未处理事件，返回 false
        }

        setPage(0)

        KeyboardUtil.hideSoftInput(this)

        TabHelper.setupViewPager(
            binding.w,
            tabFragments,
            arrayListOf(),
            supportFragmentManager,
            this
        )
        // Swiping is turned off, so the page changes only through setPage.
        binding.w.setUserInputEnabled(false)

    }

    override fun onAfterInit() {
        super.onAfterInit()
        // Adds a second watcher next to the one from initView. This one only shows c when the
        // trimmed text is non-empty and hides it otherwise.
        searchBinding.b.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (StringUtils.trim(s?.toString())?.length == 0) {
                    searchBinding.c.visibility = View.GONE
                } else {
                    searchBinding.c.visibility = View.VISIBLE
                }

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }


    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Only ACTION_DOWN is checked, and super always receives the event, so the touched view
        // still handles it.
        if (ev.action == MotionEvent.ACTION_DOWN) {
            // 获取当前焦点的 View
            val v = currentFocus
            if (isTouchOutsideEditText(v, ev)) {
                // 如果点击的不是 EditText，隐藏软键盘
                KeyboardUtil.hideSoftInput(this)
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onDestroy() {
        KeyboardUtil.release(window)
        super.onDestroy()
    }

    /**
     * Strict comparisons make the edges count as outside. For example, with left=100 and
     * width=300, right is 400: a rawX of 100 is outside, while 250 is inside.
     */
    private fun isTouchOutsideEditText(v: View?, event: MotionEvent): Boolean {
        if (v is EditText) {
            val location = IntArray(2)
            v.getLocationOnScreen(location)

            val left = location[0]
            val top = location[1]
            val right = left + v.width
            val bottom = top + v.height

            // 判断触摸事件是否在 EditText 的范围内
            return !(event.rawX > left && event.rawX < right &&
                    event.rawY > top && event.rawY < bottom)
        }
        // When no EditText has focus (null or another view), the keyboard is left alone.
        return false
    }

    override fun initData2() {
        super.initData2()
        lifecycleScope.launch {
            // Collects only while the activity is RESUMED, and restarts on each resume. The
            // watcher from onAfterInit can later overwrite c's visibility, and whichever writes
            // last wins.
            viewModel.clearShowFlow.flowWithLifecycle(lifecycle, Lifecycle.State.RESUMED).collectLatest {
                searchBinding.c.visibility = if (it) View.VISIBLE else View.GONE
            }
        }

    }


    private fun setPage(page: Int) {
        // Passing false jumps to the page without scroll animation.
        binding.w.setCurrentItem(page, false)

    }

}
