/*
 * Shows a signal provider's profile and strategies for the st_user_id extra. readIntentExtras
 * stores the id, loadInitialData asks the view model for details, and signalDetailsData delivers
 * the response. The response is bound only when its code is "200". Binding fills the header and
 * hands the strategies to the single fragment in the pager. For logged-in users it either shows
 * the follow button or, when the status is off and there are no strategies, shows a dialog that
 * closes the screen. onNewIntent reloads with the new id. The app bar offset toggles the title,
 * and expanding the description sheet opens a popup.
 */
package cn.com.selnorix.signals.stSignal.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import cn.com.selnorix.R
import cn.com.selnorix.common.base.mvvm.BaseMvvmActivity
import cn.com.selnorix.common.view.dialog.GenericDialog
import cn.com.selnorix.common.view.popup.BottomSelectPopup
import cn.com.selnorix.common.view.popup.bean.HintLocalData
import cn.com.selnorix.data.strategy.SignalDetailsBean
import cn.com.selnorix.data.strategy.SignalDetailsData
import cn.com.selnorix.page.msg.activity.customerService.CustomServiceActivity
import cn.com.selnorix.signals.stSignal.center.activity.StSignalCenterActivity
import com.google.android.material.appbar.AppBarLayout
import kotlin.math.abs
import unnamed.ExpandState
import unnamed.HintAdapter
import unnamed.ImageLoader
import unnamed.StSignalDetailsBinding
import unnamed.StSignalDetailsViewModel
import unnamed.StSignalStrategiesFragment
import unnamed.UserSession
import unnamed.onClick
import unnamed.setupWithFragment
import unnamed.setupWithViewPager

@SuppressLint("SetTextI18n")
class StSignalDetailsActivity : BaseMvvmActivity<StSignalDetailsBinding, StSignalDetailsViewModel>() {
    
    companion object {
        /**
         * Puts the id under the same "st_user_id" key that readIntentExtras and onNewIntent read.
         */
        fun start(context: Context, stUserId: String) {
            val intent = Intent(context, StSignalDetailsActivity::class.java)
            intent.putExtra("st_user_id", stUserId)
            context.startActivity(intent)
        }
    }
    
    /**
     * Created by the viewModels() delegate and handed to the base class through createViewModel.
     */
    private val viewModel: StSignalDetailsViewModel by viewModels()
    
    /**
     * Kept so bindSignalDetails can push strategies into the fragment. It is set in
     * setupViewPager, which initView calls.
     */
    private var strategiesFragment: StSignalStrategiesFragment? = null
    private var stUserId: String? = null
    private var signalDetails: SignalDetailsBean? = null
    
    override fun getLayoutId(): Int = R.layout.activity_st_signal_details
    
    override fun createViewModel(): StSignalDetailsViewModel = viewModel
    
    override fun readIntentExtras() {
        intent.apply {
            stUserId = getStringExtra("st_user_id")
        }
    }
    
    override fun initView() {
        // Initialize title bar
        binding.titleBar.apply {
            tvTitle.text = ""
            ivRight.visibility = View.VISIBLE
            ivRight.setImageResource(R.drawable.bitmap_strategy_ques_c3d3d3d_cf3f5f7)
        }
        
        // Disable the pager's over-scroll effect
        binding.viewPager.getChildAt(0)?.takeIf { it is RecyclerView }?.apply {
            overScrollMode = View.OVER_SCROLL_NEVER
        }
        
        setupViewPager()
    }
    
    override fun initObserver() {
        viewModel.signalDetailsData.observe(this) { result ->
            onDetailsLoaded(result)
        }
    }
    
    private fun setupViewPager() {
        val fragments = arrayListOf<Fragment>()
        strategiesFragment = StSignalStrategiesFragment()
        fragments.add(strategiesFragment!!)
        
        val tabTitles = ArrayList<String>()
        tabTitles.add(getString(R.string.strategies))
        
        binding.viewPager.setupWithFragment(
            fragments,
            tabTitles,
            supportFragmentManager,
            this
        )
        
        // Setup TabLayout with ViewPager
        binding.tabLayout.setupWithViewPager(binding.viewPager, tabTitles)
    }
    
    override fun initListeners() {
        // Handle AppBarLayout offset changes for title visibility
        binding.appBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { layout, offset ->
            val isCollapsed = abs(offset) >= layout.totalScrollRange
            // Show title only when collapsed
            binding.titleBar.tvTitle.visibility = if (isCollapsed) View.VISIBLE else View.INVISIBLE
        })
        
        // Back button click
        binding.titleBar.ivBack.onClick {
            finish()
        }
        
        // Customer service button click
        binding.titleBar.ivRight.onClick {
            navigateTo(CustomServiceActivity::class.java)
        }
        
        // Bottom sheet state changes
        binding.bottomSheet.setOnSheetStateChangedListener({ expandState ->
            when (expandState) {
                // Only the expanded state reacts; every other state is ignored.
                ExpandState.STATUS_EXPAND -> {
                    showDescriptionPopup()
                }
            }
        }, false)
        
        // Follow button click
        binding.signalFollowButton.onClick {
            startActivity(StSignalCenterActivity.createIntent(this))
        }
    }
    
    private fun onDetailsLoaded(details: SignalDetailsData) {
        // The code is compared as the string "200". Any other code leaves the previously bound
        // details on screen.
        if (details.code == "200") {
            signalDetails = details.data
            bindSignalDetails()
        }
    }
    
    private fun bindSignalDetails() {
        signalDetails?.userDto?.let { userDto ->
            ImageLoader.loadImage(
                this,
                userDto.avatar,
                binding.ivAvatar,
                R.mipmap.ic_launcher
            )
            
            binding.tvNickName.text = userDto.nickname
            binding.titleBar.tvTitle.text = userDto.nickname
            // isNullOrBlank already covers null, so an empty or blank country hides the view.
            if (userDto.country ==null || userDto.country.isNullOrBlank()){
                binding.tvCountry.visibility = View.GONE
            }else{
                binding.tvCountry.visibility = View.VISIBLE
                binding.tvCountry.text = userDto.country
            }
            binding.tvUserId.text = "ID：%s".format(userDto.stUserId)
            // A blank description hides the whole bottom sheet, so showDescriptionPopup cannot be
            // reached from it.
            if (userDto.description == null || userDto.description.isNullOrBlank()){
                binding.bottomSheet.visibility = View.GONE
            }else{
                binding.bottomSheet.visibility = View.VISIBLE
                binding.bottomSheet.setContent(userDto.description)
            }
            
            // Missing counts show 0. The strategy count comes from the list size, not from a
            // server total.
            binding.tvFollowerNumber.text = "${userDto.totalCopiers ?: 0}"
            binding.tvFansNumber.text = "${userDto.totalFansCount ?: "0"}"
            binding.tvStrategies.text = "${signalDetails?.strategies?.size ?: 0}"
            binding.tvJoinNumber.text = userDto.daysJoin ?: "0"
        }
        
        // Pass strategies to fragment
        strategiesFragment?.setData(signalDetails?.strategies)
        
        // Logged-out users never see the button and never get the no-strategy dialog.
        if (UserSession.isLogin()){
            //有登录
            //如果跟单状态为开启的界面，跟单按钮显示
            if (signalDetails?.status == true){
                binding.signalFollowButton.visibility= View.VISIBLE
            }else {
                //如果跟单状态为关闭的才开始做下一步判断
                binding.signalFollowButton.visibility= View.GONE
                // The dialog appears only if the strategies list is also null or empty; otherwise
                // the screen just stays without a follow button.
                showNoSignalDialog()
            }
            
        }else{
            //不显示跟单按钮
            binding.signalFollowButton.visibility = View.GONE
        }
        
    }
    
    private fun showDescriptionPopup() {
        signalDetails?.userDto?.description?.let { desc ->
            val infoAdapter = HintAdapter()
            // The popup reuses a hint list holding the description as a single entry.
            val arrayList = arrayListOf(HintLocalData(desc))
            infoAdapter.setList(arrayList)
            BottomSelectPopup.create(this)?.apply {
                setAdapter(infoAdapter)
            }?.show()
        }
    }
    
    private fun showNoSignalDialog() {
        if (signalDetails?.strategies.isNullOrEmpty()) {
            GenericDialog.Builder()
                .setDetailString(getString(R.string.this_strategy_has_signal_provider))
                .setOneButton(true)
                .setOneButtonString(getString(R.string.ok))
                .setOneButtonClick { finishActivity() }
                .show(this)
        }
    }
    
    private fun finishActivity() {
        finish()
    }
    
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A null intent leaves the id null, and the load is still requested with it.
        stUserId = intent?.getStringExtra("st_user_id")
        viewModel.loadStCommunitySignalDetailsData(stUserId)
    }
    
    override fun loadInitialData() {
        // Uses the id stored by readIntentExtras, so that must run first.
        viewModel.loadStCommunitySignalDetailsData(stUserId)
    }
}
