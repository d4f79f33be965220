package cn.com.torrovo.page.user.asicOpenAccount.activity

import android.content.Context
import android.content.Intent
import android.view.View
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingActivity
import unnamed.ActivityOpenAccoAsicExampleBinding

class OpenAccoAsicExampleActivity :
    BaseMvvmBindingActivity<ActivityOpenAccoAsicExampleBinding>() {

    companion object {
        fun start(context: Context?, uploadType: DocumentType2) {
            context?.let {
                Intent(it, OpenAccoAsicExampleActivity::class.java).apply {
                    putExtra("key_asic_open_fifth_upload_type", uploadType.name)
                }.also { intent ->
                    it.startActivity(intent)
                }
            }
        }
    }

    private val uploadType by lazy {
        val uploadTypeRaw = intent.getStringExtra("key_asic_open_fifth_upload_type")
        // The extra holds the enum name written by start. A missing extra is passed as an empty
        // string.
        DocumentType2.fromName(uploadTypeRaw ?: "")
    }

    override fun initView() {
        // Each type sets its own sample image and up to three rule lines. Any item not changed
        // here keeps its layout default.
        when (uploadType) {
            DocumentType2.PASSPORT -> {
                mBinding.sampleImage.setImageResource(R.drawable.img_asic_sample_passport)
                // "3" fills the months placeholder of the string resource.
                mBinding.firstItem.setContentText(
                    getString(
                        R.string.at_least_x_months_validity,
                        "3"
                    )
                )
                mBinding.secondItem.setContentText(
                    getString(
                        R.string.must_show_full_clearly
                    )
                )
                mBinding.thirdItem.setContentText(
                    getString(
                        R.string.must_show_passport_clearly
                    )
                )
            }

            DocumentType2.DRIVERS_LICENSE -> {
                mBinding.sampleImage.setImageResource(R.drawable.img_asic_sample_driver_license)
                mBinding.firstItem.setContentText(getString(R.string.id_must_be_date))
                mBinding.secondItem.setContentText(getString(R.string.must_show_full_number))
                // Driver's licences show only two rules, so the third item is hidden.
                mBinding.thirdItem.visibility = View.GONE
            }

            DocumentType2.GOVERNMENT_PHOTO -> {
                mBinding.sampleImage.setImageResource(R.drawable.img_asic_sample_id)
                mBinding.firstItem.setContentText(getString(R.string.id_must_be_date))
                mBinding.secondItem.setContentText(getString(R.string.must_show_full_number))
                mBinding.thirdItem.setContentText(getString(R.string.military_id))
                mBinding.thirdItem.visibility = View.GONE
            }

            DocumentType2.BANK_STATEMENT -> {
                // Proof-of-address types replace the tip text. The ID types keep the layout's tip.
                mBinding.tipText.text = getString(R.string.please_take_photo_and_your_included)
                mBinding.sampleImage.setImageResource(R.drawable.img_asic_sample_bank_statement)
                mBinding.firstItem.setContentText(getString(R.string.colored_copies_only))
                // As for the passport, "3" fills the months placeholder.
                mBinding.secondItem.setContentText(
                    getString(
                        R.string.issued_less_than_x_months,
                        "3"
                    )
                )
                mBinding.thirdItem.setContentText(getString(R.string.must_show_full_address))
            }

            DocumentType2.UTILITY_BILL -> {
                mBinding.tipText.text = getString(R.string.please_take_photo_and_your_included)
                mBinding.sampleImage.setImageResource(R.drawable.img_asic_sample_utility_bills)
                mBinding.firstItem.setContentText(getString(R.string.colored_copies_only))
                mBinding.secondItem.setContentText(
                    getString(
                        R.string.issued_less_than_x_months,
                        "3"
                    )
                )
                mBinding.thirdItem.setContentText(getString(R.string.must_show_full_address))
            }

            DocumentType2.LETTER -> {
                mBinding.tipText.text = getString(R.string.please_take_photo_and_your_included)
                mBinding.sampleImage.setImageResource(R.drawable.img_asic_sample_letter)
                mBinding.firstItem.setContentText(getString(R.string.colored_copies_only))
                mBinding.secondItem.setContentText(
                    getString(
                        R.string.issued_less_than_x_months,
                        "3"
                    )
                )
                mBinding.thirdItem.setContentText(getString(R.string.must_show_full_address))
            }

            DocumentType2.UNSPECIFIED -> {
                // With no known type all rule items are hidden and no sample image is set.
                mBinding.firstItem.visibility = View.GONE
                mBinding.secondItem.visibility = View.GONE
                mBinding.thirdItem.visibility = View.GONE
            }
        }
        mBinding.closeButton.setOnClickListener {
            finish()
        }
    }

}
