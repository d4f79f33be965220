/*
 * Groups passkey and two-factor status values in a Serializable nested Obj, which the outer class
 * holds in a nullable obj field.
 */
package cn.com.torrovo.data.account

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class CheckPassKeyAnd2fa {

    @Keep
    class Obj:Serializable{
        /**
         * The Boolean flags start as false rather than null, but stay nullable.
         */
        var passKeyStatus: Boolean? = false

        var currentDeviceHasSet: Boolean? = false

        var overLimitUser: Boolean? = false

        var jsonData: String? = null

        var passKeyId: String? = null

        var twoFactorUser: Boolean? = false
    }

    var obj: Obj?=null

}
