/*
 * Extends the base profile fragment by listening to the view model's event flow and reacting to a
 * failed profile response.
 */
package cn.com.torrovo.profile

import androidx.lifecycle.lifecycleScope
import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.profile.viewmodel.ProfileViewModel
import kotlinx.coroutines.launch
import unnamed.FragmentProfileBinding
import unnamed.showToastMsg

class ProfileFragment: ProfileFragmentMain<FragmentProfileBinding, ProfileViewModel>() {

     override fun initListener() {
        super.initListener()
         // Collection lasts until lifecycleScope is cancelled; only the PROFILE_RESPONSE_ERROR tag
         // is handled, ending the refresh as failed and showing the payload's string form as a
         // toast.
         lifecycleScope.launch {
             getViewModel().eventFlow.collect {event ->
                 when (event) {
                     is DataEvent -> {
                         when (event.tag) {
                             "PROFILE_RESPONSE_ERROR" -> {//获取接口失败结束刷新布局
                                 listBinding?.refreshLayout?.finishRefresh(false)
                                 event.data.toString().showToastMsg()
                             }
                         }
                     }
                 }
             }
         }
    }


}
