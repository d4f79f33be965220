/*
 * Shows a sample photo and up to three requirement lines for the one document type named in the
 * start intent. uploadType is read lazily from that extra and passed to DocumentType.fromName; a
 * missing extra is passed as an empty name. initView fills the image, the item texts and their
 * visibility in a single when over the type, then wires the close button to finish the screen.
 */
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
        /**
         * Passes the constant's name as a string extra, which uploadType reads back through
         * DocumentType.fromName.
         */
        fun start(context: Context?, uploadType: DocumentType) {
            context?.let {
                Intent(it, OpenAccoAsicExampleActivity::class.java).apply {
                    putExtra("key_asic_open_fifth_upload_type", uploadType.name)
                }.also { intent ->
                    it.startActivity(intent)
                }
            }
        }
    }

    /**
     * Evaluated on its first read in initView and kept for the activity's lifetime.
     */
    private val uploadType by lazy {
        val uploadTypeRaw = intent.getStringExtra("key_asic_open_fifth_upload_type")
        DocumentType.fromName(uploadTypeRaw ?: "")
    }

    override fun initView() {
        when (uploadType) {
            DocumentType.PASSPORT -> {
                binding.sampleImage.setImageResource(R.drawable.img_asic_sample_passport)
                // "3" fills the month count in the formatted validity text.
                binding.firstItem.setContentText(
                    getString(
                        R.string.at_least_x_months_validity,
                        "3"
                    )
                )
                binding.secondItem.setContentText(
                    getString(
                        R.string.must_show_full_clearly
                    )
                )
                binding.thirdItem.setContentText(
                    getString(
                        R.string.must_show_passport_clearly
                    )
                )
            }

            DocumentType.DRIVERS_LICENSE -> {
                binding.sampleImage.setImageResource(R.drawable.img_asic_sample_driver_license)
                binding.firstItem.setContentText(getString(R.string.id_must_be_date))
                binding.secondItem.setContentText(getString(R.string.must_show_full_number))
                // Only two requirements apply to this type, so the third row is hidden.
                binding.thirdItem.visibility = View.GONE
            }

            DocumentType.GOVERNMENT_PHOTO -> {
                binding.sampleImage.setImageResource(R.drawable.img_asic_sample_id)
                binding.firstItem.setContentText(getString(R.string.id_must_be_date))
                binding.secondItem.setContentText(getString(R.string.must_show_full_number))
                binding.thirdItem.setContentText(getString(R.string.military_id))
                // Shown explicitly here, while the other types that fill the third row rely on its
                // visibility in the layout.
                binding.thirdItem.visibility = View.VISIBLE
            }

            DocumentType.BANK_STATEMENT -> {
                // Only the three address-proof types replace tipText; the others keep the layout's
                // text.
                binding.tipText.text = getString(R.string.please_take_photo_and_your_included)
                binding.sampleImage.setImageResource(R.drawable.img_asic_sample_bank_statement)
                binding.firstItem.setContentText(getString(R.string.colored_copies_only))
                // These three address-proof types share the same requirement texts, differing only
                // in the sample image.
                binding.secondItem.setContentText(
                    getString(
                        R.string.issued_less_than_x_months,
                        "3"
                    )
                )
                binding.thirdItem.setContentText(getString(R.string.must_show_full_address))
            }

            DocumentType.UTILITY_BILL -> {
                binding.tipText.text = getString(R.string.please_take_photo_and_your_included)
                binding.sampleImage.setImageResource(R.drawable.img_asic_sample_utility_bills)
                binding.firstItem.setContentText(getString(R.string.colored_copies_only))
                binding.secondItem.setContentText(
                    getString(
                        R.string.issued_less_than_x_months,
                        "3"
                    )
                )
                binding.thirdItem.setContentText(getString(R.string.must_show_full_address))
            }

            DocumentType.LETTER -> {
                binding.tipText.text = getString(R.string.please_take_photo_and_your_included)
                binding.sampleImage.setImageResource(R.drawable.img_asic_sample_letter)
                binding.firstItem.setContentText(getString(R.string.colored_copies_only))
                binding.secondItem.setContentText(
                    getString(
                        R.string.issued_less_than_x_months,
                        "3"
                    )
                )
                binding.thirdItem.setContentText(getString(R.string.must_show_full_address))
            }

            // No requirement rows are shown, and the sample image and tip keep whatever the layout
            // defines.
            DocumentType.UNSPECIFIED -> {
                binding.firstItem.visibility = View.GONE
                binding.secondItem.visibility = View.GONE
                binding.thirdItem.visibility = View.GONE
            }
        }
        // Set after the when, so the button works for every type, including UNSPECIFIED.
        binding.closeButton.setOnClickListener {
            finish()
        }
    }

}
