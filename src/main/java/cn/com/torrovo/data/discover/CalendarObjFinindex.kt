package cn.com.torrovo.data.discover

import androidx.annotation.Keep

import java.io.Serializable

/**
 * Missing keys keep their defaults: zero for the numbers, an empty string for the text. isRemind
 * defaults to 0, which is neither 1 (remind) nor 2 (no reminder).
 */
@Keep
class CalendarObjFinindex(
        var dataId: String? = null,//id
        var title:String? = "",//标题
        var country:String? = "",//市场/货币名称
        var countryEn:String? = "",//国家编码
        var countryImg:String? = "",//国旗
        var actualVal:String? = "",//实际值
        var previous:String? = "",//前值
        var consensus:String? = "",//预测值
        var unit:String? = "",//单位
        var star:Int = 0,//星级
        var timeShow:String? = "",//公布时间
        var isRemind:Int = 0,//是否提醒 1是,2否
        var importance:String? = "",//等级
):Serializable
