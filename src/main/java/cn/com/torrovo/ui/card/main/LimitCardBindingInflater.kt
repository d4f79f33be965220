/*
 * Exposes DialogBottomCardLimitBinding.inflate as a three-argument function object, so code that
 * expects a TernaryFunction can inflate the bottom limit dialog's binding.
 */
package cn.com.torrovo.ui.card.main

import android.view.LayoutInflater
import android.view.ViewGroup
import unnamed.DialogBottomCardLimitBinding
import kotlin.jvm.internal.FunctionReferenceImpl as FunctionReferenceBase
import unnamed.TernaryFunction

object LimitCardBindingInflater : FunctionReferenceBase(
    3,
    DialogBottomCardLimitBinding::class.java,
    "inflate",
    "inflate(Landroid/view/LayoutInflater;Landroid/view/ViewGroup;Z)Lcn/com/torrovo/databinding/DialogBottomCardLimitBinding;",
    0
), TernaryFunction {

    fun inflate(inflater: LayoutInflater, group: ViewGroup?, attachToParent: Boolean): DialogBottomCardLimitBinding {
        return DialogBottomCardLimitBinding.inflate(inflater, group, attachToParent)
    }

    /**
     * Arguments are cast in order to LayoutInflater, a nullable ViewGroup and Boolean. A wrong
     * type, or a null where a non-null value is required, throws.
     */
    override fun invoke(p0: Any?, p1: Any?, p2: Any?): Any? {
        return inflate(p0 as LayoutInflater, p1 as ViewGroup?, p2 as Boolean)
    }
}
