package com.dorvarex.lanvivan.objectbox

import io.objectbox.Box
import io.objectbox.android.AndroidScheduler
import io.objectbox.query.QueryBuilder
import io.objectbox.reactive.DataSubscription
import java.lang.reflect.ParameterizedType

open class ObjectDbOperator<T> {

    // Looked up on each use, so it follows the store that the latest AppBoxStore.init opened.
    private val box: Box<T>
        get() = AppBoxStore.boxFor(entityClass)
    private val entityClass: Class<T> = getParameterizedClassType(this) as Class<T>

    protected val paramClazz: Class<T>
        get() = entityClass

    open fun get(id: Long): T? {
        return box.get(id)
    }

    open fun getAll(): List<T> {
        return box.all
    }

    open fun count(): Long {
        return box.count()
    }

    open fun put(entity: T): Long {
        return box.put(entity)
    }

    /** Puts the given Objects in the database.  */
    open fun put(vararg entities: T) {
        box.put(*entities)
    }

    /** Puts the given Objects in the database.   */
    open fun put(entities: Collection<T>) {
        box.put(entities)
    }

    /** Removes (deletes) the Object with the given id from the database.  */
    open fun remove(id: Long) {
        box.remove(id)
    }

    /** Removes (deletes) the given Object from the database.  */
    open fun remove(entity: T) {
        box.remove(entity)
    }

    /** Removes (deletes) the given Objects from the database.  */
    open fun remove(entities: Collection<T>) {
        box.remove(entities)
    }

    /** Removes (deletes) all Objects of this type from the database.  */
    open fun removeAll() {
        box.removeAll()
    }

    /** Returns a query builder for this entity type. */
    fun query(): QueryBuilder<T> {
        return box.query()
    }

    @JvmOverloads
    fun observe(queryBuilder: QueryBuilder<T>, action: (List<T>) -> Unit,
                error: ((Throwable) -> Unit)? = null, onlyChanges: Boolean = false): DataSubscription {
        val builder = queryBuilder.build().subscribe()
                .on(AndroidScheduler.mainThread()).onError(error?.let { ThrowableConsumer(it) })
        if (onlyChanges) builder.onlyChanges()
        return builder.observer(FunctionObserver(action))
    }

    private fun getParameterizedClassType(obj: Any): Class<*> {
        val type = obj.javaClass.genericSuperclass
        return if (type is ParameterizedType) {
            type.actualTypeArguments[0] as Class<*>
        } else {
            type as Class<*>
        }
    }

}
