package unnamed

/**
 * A phone number that changed on login, posted as a sticky event on the event bus.
 */
class TelChangedEvent {
    @JvmField
    var tel: String? = null

    fun setTel(tel: String?) {
        this.tel = tel
    }
}
