/*
 * Holds one quote pushed for a symbol, read by Gson from either the short keys or the longer
 * alternate names.
 */
package cn.com.torrovo.data.init

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
class SocketSymbolData (
    @SerializedName(value="s",alternate = ["symbol"]) val s:String?,//品种
    @SerializedName(value="a",alternate = ["ask"]) val a:Float?,//卖
    @SerializedName(value="b",alternate = ["bid"]) val b:Float?,//买
    @SerializedName(value="h",alternate = ["high"]) val h:Float?,//最高
    @SerializedName(value="l",alternate = ["low"]) val l:Float?,//最低
    @SerializedName(value="t",alternate = ["lasttime"]) val t:String?//本地时间
)
