package com.github.zaldavex.kchartlib.helper.bean.options

import androidx.annotation.Keep

/**
 * The common type of the indicator settings. Each option also implements Cloneable itself, and
 * its clone() copies it field by field through Object.clone (options that hold lists copy those
 * too), so a clone can be changed without touching the original.
 */
@Keep
abstract class BaseOption
