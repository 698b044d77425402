package ads.impl.base

import org.json.JSONException

/**
 * 协议
 */
interface IJsApiModule {
    /**method invoke call back. */
    interface IJSCallback {
        /**
         * Results reach JS as one String, so structured data must be serialized.
         */
        fun invokeCallback(param: String)
    }

    fun moduleName(): String
    /**
     * js invoke.
     * @param method method name define.
     * @param param parameter define.
     * @param callback callback
     * @param webApi webview
     */
    operator fun invoke(method: String, param: String, callback: IJSCallback?, webApi: IJsSupportWebApi): String

    /**
     * release js api  releated resources.
     */
    fun release()

    /**
     * js inner method handle
     * js invoke native method define.
     */
    interface IJsApiMethod {
        fun methodName(): String
        // A malformed JSON param may surface as JSONException to the caller; callback may be null.
        @Throws(JSONException::class)
        operator fun invoke(param: String, callback: IJSCallback?, webApi: IJsSupportWebApi): String
    }
}
