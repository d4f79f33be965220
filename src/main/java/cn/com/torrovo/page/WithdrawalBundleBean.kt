/*
 * Holds the values entered for a withdrawal as one mutable, Serializable object, so it can be
 * passed as a unit. Every field is a nullable String starting at null, except the agreement flag.
 * Related fields share a numbered suffix from X1 to X6.
 */
package cn.com.torrovo.page

import androidx.annotation.Keep
import java.io.Serializable

/**
 * Keeps the class and its members from being removed or renamed by code shrinking, which would
 * change its serialized form.
 */
@Keep
class WithdrawalBundleBean : Serializable {

    var cardExpiryX1: String? = null

    var first4DigitsX1: String? = null

    var importantNotesX1: String? = null

    var last3DigitsX1: String? = null

    var nameOnCardX1: String? = null

    /**
     * Without these annotations the accessors would be getABASortCodeX3 and setABASortCodeX3, so
     * Java callers must use the lowercase-a names.
     */
    @get:JvmName("getaBASortCodeX3")
    @set:JvmName("setaBASortCodeX3")
    var aBASortCodeX3: String? = null

    var accountHolderAddressX3: String? = null

    var accountHolderAddressX4: String? = null

    var accountNumberIBANX3: String? = null

    var amountX1: String? = null

    var amountX2: String? = null

    var amountX3: String? = null

    var amountX4: String? = null

    var amountX5: String? = null

    var amountX6: String? = null

    var australianBankNameX2: String? = null

    /**
     * Same naming pin as above: the accessors are getbSBX2 and setbSBX2 instead of getBSBX2 and
     * setBSBX2.
     */
    @get:JvmName("getbSBX2")
    @set:JvmName("setbSBX2")
    var bSBX2: String? = null

    var bankAccountNameX6: String? = null

    var bankAccountNumberX2: String? = null

    var bankAccountNumberX4: String? = null

    var bankAccountNumberX6: String? = null

    var bankAddressX3: String? = null

    var bankAddressX4: String? = null

    var bankBeneficiaryNameX2: String? = null

    var bankBeneficiaryNameX3: String? = null

    var bankBeneficiaryNameX4: String? = null

    var bankBranchRegionX6: String? = null

    var bankBranchX4: String? = null

    var bankBranchX6: String? = null

    var bankNameX3: String? = null

    var bankNameX4: String? = null

    var bankNameX6: String? = null

    var importantNotesX2: String? = null

    var importantNotesX3: String? = null

    var importantNotesX4: String? = null

    var importantNotesX5: String? = null

    var importantNotesX6: String? = null

    /**
     * Because the name starts with "is", Java sees isAgreeed() and setAgreeed().
     */
    var isAgreeed: Boolean = false

    var skrillNetellerEmailX5: String? = null

    var swiftX2: String? = null

    var swiftX3: String? = null

}
