/*
 * Builds the request for a withdrawal and sends it through the model, showing a loading dialog
 * until the call answers. The caller's state number picks which payout fields are added to the
 * parameter map on top of the shared ones. The callback then either hands the returned object to
 * the view or shows the server message, and registers its subscription with mRxManager.
 */
package cn.com.selnorix.profile.activity.inputPWD

import cn.com.selnorix.data.DataObjStringBean
import cn.com.selnorix.page.WithdrawalBundleBean
import unnamed.Disposable
import unnamed.ResponseCallback
import unnamed.ToastUtils

class InputPWDPresenter : InputPWDContract.Presenter() {

    override fun withdrawal(
        userToken: String?,
        accountId: String?,
        currency: String?,
        data: WithdrawalBundleBean,
        fundSafePwd: String?,
        state: Int
    ) {

        // The dialog is hidden in both onHandleNext and onError, so a call that finishes either
        // way closes it.
        mView?.showLoadDialog()

        // Null arguments and null bean fields are sent as empty strings, so every common key is
        // present even when its source is null.
        val map = hashMapOf<String, Any?>(
            "userToken" to (userToken ?: ""),
            "accountId" to (accountId ?: ""),
            "currency" to (currency ?: ""),
            "agreeed" to data.isAgreeed,
            "amount" to data.amountX1.orEmpty(),
            "importantNotes" to data.importantNotesX1.orEmpty(),
            "fundSafePwd" to (fundSafePwd ?: "")
        )

        // States 2 and 3 both send withdrawMethod 2 and differ only by region and the extra
        // address and sort code fields. States 5 and 7 share the email field but send 31 and 32. A
        // state with no branch here adds nothing, leaving only the common fields.
        when (state) {
            1 -> {
                map["withdrawMethod"] = "1"
                map["cardHolder"] = data.nameOnCardX1.orEmpty()
                map["cardPreFourNum"] = data.first4DigitsX1.orEmpty()
                map["cardAfterThreeNum"] = data.last3DigitsX1.orEmpty()
                map["cardExpiry"] = data.cardExpiryX1.orEmpty()
            }

            2 -> {
                map["withdrawMethod"] = "2"
                map["region"] = "Australia"
                map["cardHolder"] = data.nameOnCardX1.orEmpty()
                map["bankName"] = data.australianBankNameX2.orEmpty()
                map["bsb"] = data.bSBX2.orEmpty()
                map["bankBeneficiaryName"] = data.bankBeneficiaryNameX2.orEmpty()
                map["swift"] = data.swiftX2.orEmpty()
                map["bankCardNo"] = data.bankAccountNumberX2 ?: ""

            }

            3 -> {
                map["withdrawMethod"] = "2"
                map["region"] = "International"
                map["cardHolder"] = data.nameOnCardX1.orEmpty()
                map["bankName"] = data.australianBankNameX2.orEmpty()
                map["bankAdress"] = data.bankAddressX3.orEmpty()
                map["bankBeneficiaryName"] = data.bankBeneficiaryNameX2.orEmpty()
                map["bankCardNo"] = data.bankAccountNumberX2.orEmpty()
                map["cardHolderAdress"] = data.accountHolderAddressX3.orEmpty()
                map["swift"] = data.swiftX2.orEmpty()
                map["sortCode"] = data.aBASortCodeX3.orEmpty()
            }

            5 -> {
                map["withdrawMethod"] = "31"
                map["skillEmail"] = data.skrillNetellerEmailX5.orEmpty()
            }

            6 -> {
                // region is "province city", separated by spaces
                val branchRegion = data.bankBranchRegionX6?.split(" ".toRegex())?.dropLastWhile { it.isEmpty() }?.toTypedArray()

                map["withdrawMethod"] = "4"
                map["cardHolder"] = data.nameOnCardX1.orEmpty()
                map["bankName"] = data.australianBankNameX2.orEmpty()
                map["bankCardNo"] = data.bankAccountNumberX2.orEmpty()
                map["bankBranchProvince"] = branchRegion?.getOrNull(0) ?: ""
                map["bankBranchCity"] = branchRegion?.getOrNull(1) ?: ""
                map["bankBranchName"] = data.bankBranchX4.orEmpty()
                map["bankBeneficiaryName"] = data.bankBeneficiaryNameX2.orEmpty()
            }

            7 -> {
                map["withdrawMethod"] = "32"
                map["skillEmail"] = data.skrillNetellerEmailX5.orEmpty()
            }
        }

        mModel?.withdrawal(
            map,
            object : ResponseCallback<DataObjStringBean>() {
                override fun onHandleNext(bean: DataObjStringBean) {
                    mView?.hideLoadDialog()
                    // Only a resultCode equal to this exact string counts as success. Any other
                    // code shows the message and leaves the view otherwise untouched.
                    if (bean.resultCode == "00000000") {
                        mView?.onWithdrawalSuccess(bean.data?.obj)
                    } else {
                        ToastUtils.show(bean.msgInfo)
                    }
                }

                override fun onError(e: Throwable?) {
                    // The base handler runs first; this override only adds closing the dialog.
                    super.onError(e)
                    mView?.hideLoadDialog()
                }

                override fun onHandleSubscribe(te: Disposable) {
                    mRxManager.add(te)
                }
            })
    }
}
