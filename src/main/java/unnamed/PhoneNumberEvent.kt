package unnamed

/**
 * A phone number that was verified, posted on the event bus.
 */
class PhoneNumberEvent {
    @JvmField
    var phone: String? = null

    fun setPhone(phone: String?) {
        this.phone = phone
    }
}
