package unnamed

/** How an avatar image is cut: not at all, or to a circle. */
enum class AvatarMask {
    NONE,
    CIRCLE,
}
