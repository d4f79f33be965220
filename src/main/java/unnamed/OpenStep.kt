package unnamed

/**
 * The steps of the ASIC account opening flow, in order: personal details (1-1, 1-2), then steps 2
 * to 4, then the identity upload (5).
 */
enum class OpenStep {
    STEP_1_1,
    STEP_1_2,
    STEP_2,
    STEP_3,
    STEP_4,
    STEP_5
}
