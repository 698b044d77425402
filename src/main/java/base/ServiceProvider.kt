package base

import java.util.ServiceLoader

/**
 * Finds the implementation of a service interface: the first one the class path declares under
 * META-INF/services, created once; null when none is declared.
 */
object ServiceProvider {

    private val services = HashMap<Class<*>, Any?>()

    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <T> getService(service: Class<T>): T? = synchronized(services) {
        services.getOrPut(service) { ServiceLoader.load(service, service.classLoader).firstOrNull() } as T?
    }
}
