package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import java.lang.reflect.ParameterizedType
import java.lang.reflect.TypeVariable

/**
 * Creates the view binding of a screen from the binding class that the screen names as a type
 * argument of its base class (`class XActivity : BaseMvvmBindingActivity<ActivityXBinding>()`),
 * through that class's static inflate method.
 */
object BindingInflater {

    /**
     * Inflates the binding named by type argument [index] of the nearest generic base class of
     * [host]; with a [container] the layout takes its layout parameters, and [attach] adds it.
     */
    @JvmStatic
    @JvmOverloads
    fun <VB : ViewBinding> inflate(
        host: Any,
        index: Int,
        inflater: LayoutInflater,
        container: ViewGroup? = null,
        attach: Boolean = false
    ): VB {
        val bindingClass = findBindingClass(host.javaClass, index)
            ?: throw IllegalStateException("${host.javaClass.name} names no ViewBinding type argument")
        // A screen that names no layout (`BaseMvvmBindingActivity<Nothing>`) gets an empty view.
        @Suppress("UNCHECKED_CAST")
        if (bindingClass == Void::class.java) return View(inflater.context).let { root -> ViewBinding { root } } as VB
        @Suppress("UNCHECKED_CAST")
        return bindingClass
            .getMethod("inflate", LayoutInflater::class.java, ViewGroup::class.java, Boolean::class.javaPrimitiveType)
            .invoke(null, inflater, container, attach) as VB
    }

    private fun findBindingClass(start: Class<*>, index: Int): Class<*>? {
        var type: Class<*>? = start
        while (type != null && type != Any::class.java) {
            val superType = type.genericSuperclass
            if (superType is ParameterizedType) {
                val argument = superType.actualTypeArguments.getOrNull(index)
                val argumentClass = when (argument) {
                    is Class<*> -> argument
                    is ParameterizedType -> argument.rawType as? Class<*>
                    // A generic screen opened as itself: its binding is the type variable's bound.
                    is TypeVariable<*> -> argument.bounds.firstOrNull() as? Class<*>
                    else -> null
                }
                if (argumentClass != null && ViewBinding::class.java.isAssignableFrom(argumentClass)) {
                    return argumentClass
                }
            } else if (superType is Class<*> && superType.typeParameters.isNotEmpty()) {
                // Kotlin writes `Base<Nothing>` as the raw base class: a screen with no layout.
                return Void::class.java
            }
            type = type.superclass
        }
        return null
    }
}
