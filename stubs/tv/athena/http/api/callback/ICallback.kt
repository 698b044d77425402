// Stand-in for the athena HTTP SDK's callback (tv.athena.http.api.callback, not served).
package tv.athena.http.api.callback

import tv.athena.http.RequestImpl
import tv.athena.http.api.IResponse

interface ICallback<T> {
    fun onSuccess(response: IResponse<T>)
    fun onFail(request: RequestImpl<T>, t: Throwable?)
}
