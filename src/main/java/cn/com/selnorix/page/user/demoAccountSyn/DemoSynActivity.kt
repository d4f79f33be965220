/*
 * Shows the demo accounts in a RecyclerView and forwards taps to the presenter: an account row
 * calls synDemo with its position, and the trailing add row calls addDemo. initView wires both
 * binders, gives the adapter the presenter's listData, then starts the query whose result triggers
 * refreshList.
 */
package cn.com.selnorix.page.user.demoAccountSyn

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.com.selnorix.R
import cn.com.selnorix.common.base.activity.BaseFrameActivity
import cn.com.selnorix.data.BaseBean
import cn.com.selnorix.data.account.DemoAccountDetail
import unnamed.ActivityDemoSynBinding
import unnamed.AddDemoItemViewBinder
import unnamed.DemoAccountItemViewBinder
import unnamed.DemoSynView
import unnamed.EventBus
import unnamed.MultiTypeAdapter
import unnamed.OnItemClickListener

class DemoSynActivity : BaseFrameActivity<DemoAccountSynPresenter, DemoSynModel>(), DemoSynView {
    val binding: ActivityDemoSynBinding by lazy { ActivityDemoSynBinding.inflate(layoutInflater) }
    val adapter: MultiTypeAdapter by lazy { MultiTypeAdapter() }

    override fun refreshList() {
        adapter.notifyDataSetChanged()
    }

    /**
     * The event is posted before finishing, so any subscriber to it can reload after a successful
     * add or sync.
     */
    override fun onSuccess() {
        EventBus.getDefault().post("refresh_account_manager")//刷新manager
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Consuming the back key, together with the back icon hidden in initView, leaves this
        // screen no back navigation of its own; it closes through onSuccess.
        if (keyCode == KeyEvent.KEYCODE_BACK) return true
        return super.onKeyDown(keyCode, event)
    }

    override fun initView() {
        super.initView()
        binding.layoutTitle.ivBack.visibility = View.GONE
        binding.layoutTitle.tvTitle.text = getString(R.string.synchronous_demo)

        adapter.register(DemoAccountDetail::class.java, DemoAccountItemViewBinder(this,object : OnItemClickListener {
            override fun onItemClick(position: Int, type: Int) {
                mPresenter.synDemo(position)
            }
        }))
        //注册添加demo
        adapter.register(BaseBean::class.java, AddDemoItemViewBinder(object : OnItemClickListener {
            override fun onItemClick(position: Int, type: Int) {
                mPresenter.addDemo()
            }
        }))

        // The adapter uses the presenter's list itself, so later appends show after
        // notifyDataSetChanged; this must be set before queryDemoAccount runs.
        adapter.items = mPresenter.listData
        binding.recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        binding.recyclerView.adapter = adapter
        mPresenter.queryDemoAccount()
    }
}
