/*
 * Generic callback that receives either the loaded data or a failure code with its cause.
 */
package ads.impl.base

interface LoadDataCallback<T> {
    fun onSuccess(data: T)
    fun onFailed(code: Int, error: Throwable)
}
