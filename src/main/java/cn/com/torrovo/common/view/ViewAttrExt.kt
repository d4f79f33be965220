package cn.com.torrovo.common.view

import android.content.Context
import androidx.annotation.AttrRes
import androidx.annotation.DrawableRes
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.map
import kotlin.reflect.KProperty1
import unnamed.ThemeUtils

/** The drawable that the current theme gives [attr]. */
@DrawableRes
fun Context.getAttrDrawableId(@AttrRes attr: Int): Int = ThemeUtils.getAttrResId(this, attr)

/**
 * Observes one property of a state object: [onChanged] gets the property's value, and only when it
 * differs from the value it had in the previous state.
 */
fun <S, T> LiveData<S>.observeProxy(owner: LifecycleOwner, property: KProperty1<S, T>, onChanged: (T) -> Unit) {
    map { property.get(it) }.distinctUntilChanged().observe(owner) { onChanged(it) }
}
