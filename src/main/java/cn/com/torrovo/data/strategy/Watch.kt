/*
 * Holds one watched account's profile, return rate, risk and watch state; every field is var and
 * the class is Serializable.
 */
package cn.com.torrovo.data.strategy

import androidx.annotation.Keep
import java.io.Serializable

/**
 * isFollowed, accountLevel and isWatched are non-null without defaults, so callers must supply
 * them.
 */
@Keep
data class Watch (
    var accountId: String?,
    var name: String?,
    var profilePictureUrl: String?,
    var returnRate: Double?,
    var risk: Int?,
    var type: String?,
    var watchFansAccountId: String?,
    var watchFansMasterPortfolioId: String?,
    var isFollowed: Boolean,
    var accountLevel: Int,
    var isWatched: Boolean//true关注，false取消关注
) : Serializable
