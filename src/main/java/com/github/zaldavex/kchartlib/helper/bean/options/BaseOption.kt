package com.github.zaldavex.kchartlib.helper.bean.options

import androidx.annotation.Keep

/**
 * Base of the indicator settings. clone() makes a field-by-field copy; options that hold lists
 * copy those too, so a clone can be changed without touching the original.
 */
@Keep
abstract class BaseOption : Cloneable {

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): BaseOption {
        return super.clone() as BaseOption
    }
}
