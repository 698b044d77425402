package com.dorvarex.lanvivan.basesdk.utils

import java.lang.reflect.ParameterizedType

/** The class that a subclass gives its generic base class as type argument. */
object ClassUtils {

    fun getGenericClass(any: Any): Class<*> {
        val type = TypeUtils.getGenericType(any)
        return (if (type is ParameterizedType) type.rawType else type) as Class<*>
    }
}
