package com.github.zaldavex.kchartlib.helper.bean

import androidx.annotation.Keep
import com.github.zaldavex.kchartlib.helper.bean.options.BBIOption
import com.github.zaldavex.kchartlib.helper.bean.options.BOLLOption
import com.github.zaldavex.kchartlib.helper.bean.options.CCIOption
import com.github.zaldavex.kchartlib.helper.bean.options.EMAOption
import com.github.zaldavex.kchartlib.helper.bean.options.KDJOption
import com.github.zaldavex.kchartlib.helper.bean.options.KDOption
import com.github.zaldavex.kchartlib.helper.bean.options.MACDOption
import com.github.zaldavex.kchartlib.helper.bean.options.MAOption
import com.github.zaldavex.kchartlib.helper.bean.options.OBVOption
import com.github.zaldavex.kchartlib.helper.bean.options.RSIOption
import com.github.zaldavex.kchartlib.helper.bean.options.SAROption
import com.github.zaldavex.kchartlib.helper.bean.options.StochRSIOption
import com.github.zaldavex.kchartlib.helper.bean.options.VOLOption
import com.github.zaldavex.kchartlib.helper.bean.options.WROption

/**
 * 全部指标参数：每个指标一份配置
 */
@Keep
data class KLineOptionData(
    var maOption: MAOption = MAOption(),
    var emaOption: EMAOption = EMAOption(),
    var bollOption: BOLLOption = BOLLOption(),
    var bbiOption: BBIOption = BBIOption(),
    var sarOption: SAROption = SAROption(),
    var volOption: VOLOption = VOLOption(),
    var macdOption: MACDOption = MACDOption(),
    var kdjOption: KDJOption = KDJOption(),
    var rsiOption: RSIOption = RSIOption(),
    var cciOption: CCIOption = CCIOption(),
    var kdOption: KDOption = KDOption(),
    var wrOption: WROption = WROption(),
    var obvOption: OBVOption = OBVOption(),
    var stochRsiOption: StochRSIOption = StochRSIOption()
) : Cloneable {

    /** A deep copy: every option is cloned, so changing the copy leaves this one as it was. */
    public override fun clone(): KLineOptionData = KLineOptionData(
        maOption.clone(), emaOption.clone(), bollOption.clone(), bbiOption.clone(), sarOption.clone(),
        volOption.clone(), macdOption.clone(), kdjOption.clone(), rsiOption.clone(), cciOption.clone(),
        kdOption.clone(), wrOption.clone(), obvOption.clone(), stochRsiOption.clone()
    )
}
