/*
 * Lets the user pick which proof-of-address document to upload. Each of the three choices opens
 * `OpenFifthAddressActivity` with `pageType` 1, 2 or 3 and forwards this screen's `skipType`. The
 * title bar offers back, help, and an end icon that closes this screen together with the
 * identity-step activities.
 */
package cn.com.torrovo.page.user.openAccountFifth

import android.os.Bundle
import android.view.View
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingActivity
import cn.com.torrovo.page.customerservice.HelpCenterActivity
import cn.com.torrovo.page.user.asicOpenAccount.activity.OpenAccountFifthActivity
import org.json.JSONObject
import unnamed.ActivityStack
import unnamed.OpenFifthAddressSelectBinding
import unnamed.SensorsTracker

class OpenFifthAddressSelectActivity :
    BaseMvvmBindingActivity<OpenFifthAddressSelectBinding>() {

    /**
     * Each extra is read from the intent once, on first use, and cached.
     */
    private val skipTypeLazy = lazy { readSkipType() }
    private val isFromLazy = lazy { readIsFrom() }

    override fun initView() {
        // When opened with `is_from` 1, the page hides the tip view and the back icon. It also
        // records a page-view event tagged with the ASIC level.
        if(getIsFrom()==1){
            binding.viewTip.visibility = View.GONE
            binding.titleBar.setStartBackIconVisible(false)
        }
        val params = JSONObject()
        params.put("openidentity_level", "ASIC")
        SensorsTracker.track("OpenIdentityPage_View", params)
    }

    override fun onClick(view: View?) {
        super.onClick(view)
        // All three branches differ only in `pageType`; `skipType` is the value this screen
        // received.
        when(view?.id){
            R.id.tvBankStatement -> {
                val bundle = Bundle()
                bundle.putInt("pageType", 1)
                bundle.putInt("skipType", getSkipType())
                startActivityDelayed(OpenFifthAddressActivity::class.java,bundle)
            }
            R.id.tvUtilityBills -> {
                val bundle = Bundle()
                bundle.putInt("pageType", 2)
                bundle.putInt("skipType", getSkipType())
                startActivityDelayed(OpenFifthAddressActivity::class.java,bundle)
            }
            R.id.tvLetterIssued -> {
                val bundle = Bundle()
                bundle.putInt("pageType", 3)
                bundle.putInt("skipType", getSkipType())
                startActivityDelayed(OpenFifthAddressActivity::class.java,bundle)
            }
        }
    }

    override fun onAfterInit() {
        super.onAfterInit()
        binding.tvBankStatement.setOnClickListener(this)
        binding.tvUtilityBills.setOnClickListener(this)
        binding.tvLetterIssued.setOnClickListener(this)
        binding.titleBar.setBackClickListener{
            onNavBack()
        }
        binding.titleBar.setEndIconClickListener{
            onBackToIdentify()
        }
        binding.titleBar.setEndIcon1ClickListener{
            onHelpClick()
        }
    }

    private fun getIsFrom(): Int = isFromLazy.value

    private fun getSkipType(): Int = skipTypeLazy.value

    /**
     * A missing `is_from` key gives 0, the same as a missing intent or bundle.
     */
    private fun readIsFrom(): Int = intent?.extras?.getInt("is_from") ?: 0

    /**
     * Both a missing key and missing extras give 1, because the default is passed to `getInt` and
     * also used as the fallback.
     */
    private fun readSkipType(): Int = intent.extras?.getInt("skipType", 1) ?: 1

    private fun onNavBack(){
        finish()
    }

    /**
     * Finishes the identity-step activities held in the activity stack, then this page.
     */
    private fun onBackToIdentify(){
        ActivityStack.getInstance().finishActivity(OpenFifthIdentifyActivity::class.java)
        ActivityStack.getInstance().finishActivity(OpenAccountFifthActivity::class.java)
        finish()
    }

    private fun onHelpClick(){
        openActivity(HelpCenterActivity::class.java)
    }
}
