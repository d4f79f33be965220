/*
 * Resolves the concrete class that a subclass gives for one type parameter of a generic base
 * class, and builds that class with its no-argument constructor. resolve walks the superclass
 * chain upward and carries a map from each class's type variables to concrete types. Arguments
 * passed on through generic intermediate classes therefore still reach the base.
 */
package cn.com.torrovo.common.base

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.TypeVariable

/**
 * 解析子类为基类泛型参数填入的具体类型，并用无参构造创建实例（Presenter、Model）。
 * 子类可经过多层泛型中间类（如 MainFragment : MainFragmentMain<P, M> : BaseFrameFragment<P, M>）。
 */
object FrameTypeArgs {

    /**
     * Example: MainFragment extends MainFragmentMain<X, Y>, which passes its own <P, M> on to the
     * base. The first step binds P to X and M to Y, the second maps the base's variables through
     * that map, and index 0 yields X. An unbound variable, a wildcard or array argument, or a
     * class that never reaches base ends in the exception.
     */
    fun resolve(cls: Class<*>, base: Class<*>, index: Int): Class<*> {
        var bindings: Map<TypeVariable<*>, Type> = emptyMap()
        var current: Class<*>? = cls
        while (current != null && current != base) {
            val superType = current.genericSuperclass
            val superClass = current.superclass ?: break
            // A non-parameterized superclass resets the map, since it passes no arguments upward.
            bindings = if (superType is ParameterizedType) {
                val args = superType.actualTypeArguments.map { substitute(it, bindings) }
                superClass.typeParameters.zip(args).toMap()
            } else {
                emptyMap()
            }
            current = superClass
        }
        val type = base.typeParameters.getOrNull(index)?.let { bindings[it] }
        return rawClass(type)
            ?: throw IllegalStateException("${cls.name} does not give ${base.simpleName} a concrete type argument $index")
    }

    /**
     * getDeclaredConstructor throws NoSuchMethodException when the class has no no-argument
     * constructor. isAccessible lets a private constructor work.
     */
    fun newInstance(cls: Class<*>, base: Class<*>, index: Int): Any {
        val target = resolve(cls, base, index)
        val constructor = target.getDeclaredConstructor()
        constructor.isAccessible = true
        return constructor.newInstance()
    }

    private fun substitute(type: Type, bindings: Map<TypeVariable<*>, Type>): Type =
        if (type is TypeVariable<*>) bindings[type] ?: type else type

    private fun rawClass(type: Type?): Class<*>? = when (type) {
        is Class<*> -> type
        is ParameterizedType -> type.rawType as? Class<*>
        else -> null
    }
}
