/*
 * Holds one business type's offline package metadata, decoded from stored JSON, and uses its
 * decoded matchRule to decide which URLs the package serves.
 */
package cn.com.torrovo.offline.webview.info

import androidx.annotation.Keep
import java.util.regex.PatternSyntaxException
import kotlin.text.Regex
import unnamed.RuleDecoder

@Keep
data class OfflineConfigData(
    val businessType: String?,   //业务类型
    val version: String?,  //包版本
    val brand: String, //品牌
    val filePath: String?,
    val matchRule: String?,  //匹配规则
    val ossPlat: Int,   //oss平台
    val scode: String,
    val status: Int,   //状态
    var isCodePass: Boolean? = false,  //是否通过
    var isCanUse: Boolean? = false,    //是否能使用
) {

    fun isMatch(url:String?): Boolean {
        val pattern = RuleDecoder.decode(matchRule)?:return false
        if (url == null) return false
        // The decoded rule must match the whole URL, not just part of it: a rule of a.* matches
        // abc but not xabc. An undecodable rule or an invalid regex gives false.
        return try{
            Regex(pattern).matches(url)
        }catch (ex:PatternSyntaxException){
            false
        }
    }

    fun isEnable():Boolean{
        return status == 1
    }

}
