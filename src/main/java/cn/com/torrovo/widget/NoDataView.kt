/*
 * Adds a title line to NoDataViewMain through the initViews override that the parent's constructor
 * calls.
 */
package cn.com.torrovo.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.TextView
import cn.com.torrovo.R
import unnamed.ViewClickUtils

class NoDataView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : NoDataViewMain(context, attrs, defStyleAttr) {

    /**
     * lateinit has no initializer, so the value assigned during the parent constructor survives;
     * setTitle ignores empty input without hiding.
     */
    private lateinit var titleView: TextView

    override fun initViews() {
        super.initViews()
        titleView = findViewById<TextView>(R.id.tvTitleNd)
        ViewClickUtils.applyEmptyStateFont(titleView)
    }

    fun setTitle(title: String?) {
        if (!TextUtils.isEmpty(title)) {
            titleView.text = title
            titleView.visibility = VISIBLE
        }
    }
}
