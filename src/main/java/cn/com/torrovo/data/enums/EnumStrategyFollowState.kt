package cn.com.torrovo.data.enums

/**
 * The state of a copy of a strategy; passed inside a Serializable bundle entry.
 */
enum class EnumStrategyFollowState {
    OPEN,
    PENDING_REVIEW,
    REJECTED,
    HISTORY,
}
