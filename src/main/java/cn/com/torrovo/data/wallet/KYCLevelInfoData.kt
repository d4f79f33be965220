/*
 * Groups a user's id and type, three LevelInfo entries and wallet opening details; every field is
 * nullable and defaults to null.
 */
package cn.com.torrovo.data.wallet

import androidx.annotation.Keep

@Keep
data class KYCLevelInfoData(
    val userId: Int? = null,
    val  userType: Int? = null,
    val levelOne: LevelInfo? = null,
    val levelTwo: LevelInfo? = null,
    val levelThree: LevelInfo? = null,
    val walletOpenBaseInfo: WalletOpenBaseInfo? = null
)
