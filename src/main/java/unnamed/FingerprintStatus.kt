package unnamed

/** Whether the device can check a fingerprint: it can, it has no enrolled finger, or it has no sensor. */
enum class FingerprintStatus {
    HAS_FINGER,
    NONE_FINGER,
    NO_FINGER_HARDWARE
}
