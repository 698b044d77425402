/*
 * Answers web-page bridge calls to the "device" module by dispatching on the method name:
 * "deviceInfo" goes to the nested method object, and "hdid" wraps the statistics hdid in a
 * ResultData. Each successful path hands its result to the callback, if one is given, wrapped in
 * single quotes, and also returns a serialized ResultData. An unmatched method name, or any
 * Throwable raised while handling a call, ends in a ResultData built with -1.
 */
package ads.impl.base

import android.os.Build
import com.dorvarex.lanvivan.basesdk.utils.DeviceInfo
import com.dorvarex.lanvivan.basesdk.utils.Logger
import com.dorvarex.lanvivan.utils.CommonUtils
import com.dorvarex.lanvivan.utils.GuidProvider
import com.dorvarex.lanvivan.webview.bean.ResultData
import org.json.JSONException
import org.json.JSONObject

class DeviceModule:IJsApiModule {

    private val deviceInfoMethod=DeviceInfoMethod()

    override fun moduleName(): String {
        return "device"
    }

    override fun invoke(
        method: String,
        param: String,
        callback: IJsApiModule.IJSCallback?,
        webApi: IJsSupportWebApi
    ): String {
        try {
            // Method names other than the two below match no branch and fall through to the -1
            // result.
            when (method) {
                "deviceInfo" -> return deviceInfoMethod.invoke(param,callback,webApi)
                "hdid"->{
                    val resultData= ResultData<String>()
                    resultData.data= HiidoStatisticsImpl.getInstance().hdid
                    if (callback!=null)
                        // Only the callback copy is wrapped in single quotes; the returned string
                        // is the bare JSON.
                        callback?.invokeCallback("'"+JsonParser.toJson(resultData)+"'")
                    return JsonParser.toJson(resultData)
                }
            }
        } catch (e: Throwable) {
            Logger.e(TAG,"",e)
        }
        // Reached for unmatched method names and after a caught Throwable; the callback is not
        // invoked on this path.
        return JsonParser.toJson(ResultData<String>(-1, "", ""))
    }

    override fun release() {}

    private class DeviceInfoMethod:IJsApiModule.IJsApiMethod {
        override fun invoke(
            param: String,
            callback: IJsApiModule.IJSCallback?,
            webApi: IJsSupportWebApi
        ): String {
            val resultData=ResultData<String>()
            var data: String;
            try {
                val deviceJson=JSONObject()
                deviceJson.put("os","android")
                deviceJson.put("appVersion",CommonUtils.getVersionName(BasicConfig.getInstance().context))
                // The imei and mac fields are always sent as empty strings.
                deviceJson.put("imei","")
                deviceJson.put("hdid",HiidoStatisticsImpl.getInstance().hdid)
                deviceJson.put("machine",Build.DEVICE)
                deviceJson.put("osVersion",Build.VERSION.RELEASE)
                deviceJson.put("guid",GuidProvider.getGuid())
                deviceJson.put("mac","")
                deviceJson.put("country", DeviceInfo.getCountry())
                deviceJson.put("language", DeviceInfo.getLanguage())
                data=deviceJson.toString()
            }catch (e: JSONException){
                e.printStackTrace()
                // On a JSONException the payload becomes a hand-built object with code "1" and the
                // exception's text in place of the device fields.
                data="{\"code\":\"1\",\"msg\":\""+e+"\"}"
            }
            resultData.data=data
            // Unlike the hdid branch, the callback receives the raw device JSON, not the
            // serialized ResultData that is returned.
            if (callback!=null)callback.invokeCallback("'"+data+"'")
            return JsonParser.toJson(resultData)
        }

        override fun methodName(): String {
            return "deviceInfo"
        }

    }

    companion object {
        private const val TAG="DeviceModule"
    }

}
