package com.dorvarex.lanvivan.webview.bean

/**
 * The answer of a JS API call, sent to the page as JSON: code 0 for success, -1 when the call
 * failed.
 */
class ResultData<T>(var code: Int = 0, var msg: String = "", var data: T? = null)
