package com.dorvarex.lanvivan.basesdk.utils

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/** Reads the type argument that a subclass gives its generic base class. */
object TypeUtils {

    /** The first type argument of the nearest generic superclass of any's class. */
    fun getGenericType(any: Any): Type {
        var cls: Class<*>? = any.javaClass
        while (cls != null) {
            val superType = cls.genericSuperclass
            if (superType is ParameterizedType) {
                return superType.actualTypeArguments[0]
            }
            cls = cls.superclass
        }
        throw IllegalArgumentException("${any.javaClass.name} has no generic superclass")
    }
}
