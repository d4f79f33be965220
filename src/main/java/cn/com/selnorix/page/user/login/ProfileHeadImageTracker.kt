/*
 * On each Facebook profile change, stores the new profile's 300×300 picture URI (or an empty
 * string) as the head image, then requests the profile that drives third-party login.
 */
package cn.com.selnorix.page.user.login

import com.facebook.Profile
import unnamed.ProfileTracker
import unnamed.SpUtils

class ProfileHeadImageTracker(private val activity: LoginActivity) : ProfileTracker() {
    override fun onCurrentProfileChanged(currentProfile: Profile?, newProfile: Profile?) {
        SpUtils.put("third_party_head_image", newProfile?.getProfilePictureUri(300, 300)?.toString() ?: "")
        activity.requestFacebookProfile(activity.getAccessToken())
    }
}
