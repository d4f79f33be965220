package cn.com.torrovo.data.enums

/**
 * Where an order list adapter is shown: the main order page, the k-line page or a strategy.
 */
enum class EnumAdapterPosition {
    MAIN_ORDER,
    K_LINE,
    STRATEGY,
}
