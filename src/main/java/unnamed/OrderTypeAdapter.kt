package unnamed

import cn.com.torrovo.common.view.popup.bean.HintLocalData

/** The explanation of each order type (market, limit, stop, stop limit): its name above its text. */
typealias OrderTypeAdapter = HintListAdapter

fun HintListAdapter.setData(list: List<HintLocalData>) {
    setList(list)
}
