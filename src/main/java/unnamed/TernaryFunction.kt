package unnamed

/**
 * 三个参数、无静态类型的函数对象
 */
interface TernaryFunction : Function3<Any?, Any?, Any?, Any?>
