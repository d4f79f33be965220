package unnamed

import cn.com.torrovo.common.view.popup.adapter.StCommunityFilterBean

/**
 * Confirms the community filter: the chosen time, rating, return, risk, win-rate and trading
 * category items, each null when its group has no selection.
 */
typealias ConfirmClickListener = (
    time: StCommunityFilterBean?,
    rating: StCommunityFilterBean?,
    returnRate: StCommunityFilterBean?,
    riskBand: StCommunityFilterBean?,
    winRate: StCommunityFilterBean?,
    tradingCategory: StCommunityFilterBean?
) -> Unit
