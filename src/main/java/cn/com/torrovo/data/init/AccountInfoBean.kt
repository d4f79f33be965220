/*
 * Wraps a Gson-parsed account summary, with nullable balance, margin and status fields, inside
 * BaseBean's common fields.
 */
package cn.com.torrovo.data.init

import androidx.annotation.Keep
import cn.com.torrovo.data.BaseBean
import com.google.gson.annotations.SerializedName

@Keep
data class AccountInfoBean(
    val data: Data?
) : BaseBean(){
    /**
     * Every field is nullable; marginUsed and marginFree also accept the alternate keys marginused
     * and marginavailable.
     */
    @Keep
    data class Data(
        val balance: Double?,
        val credit: Double?,
        @SerializedName(value = "marginUsed", alternate = ["marginused"])
        val marginUsed: Double?,
        val marginCall: String?,
        val marginStopOut: String?,
        val status: String?,
        val leverage: String?,
        val currency: String?,
        @SerializedName(value = "marginFree", alternate = ["marginavailable"])
        val marginFree: Double?
    )
}
