/*
 * Card record whose fields all default to null, so partial records can be built; Serializable
 * allows Java object serialization.
 */
package cn.com.torrovo.data.depositcoupon

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class CreditDetailObj(
    var cardType : String? = null, //卡品牌Master、JCB、VISA
	var preFourNum : String? = null,
	var lastFourNum : String? = null,
    var cvv : String? = null,
	var expireDate : String? = null,
	var cardHolder : String? = null
) : Serializable
