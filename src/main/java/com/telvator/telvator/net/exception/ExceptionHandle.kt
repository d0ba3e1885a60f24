/*
 * Maps a request failure to one of the ErrorStatus codes and a user message, and keeps both in
 * shared companion fields that callers read right after the call. Network, HTTP and parsing types
 * are checked in that order, and anything else becomes UNKNOWN_ERROR.
 */
package com.telvator.telvator.net.exception

import com.google.gson.JsonParseException
import org.json.JSONException
import retrofit2.HttpException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.text.ParseException

class ExceptionHandle {

    companion object {
        /**
         * Code and message of the last failure handed to handleException.
         */
        var errorCode = ErrorStatus.UNKNOWN_ERROR
        /**
         * Stays at this default until the first failure is handled.
         */
        var errorMsg = "请求失败，请稍后重试"

        /**
         * Sorts a request failure, stores its code and message above, and returns the message.
         */
        fun handleException(e: Throwable): String {
            e.printStackTrace()
            when (e) {
                is SocketTimeoutException, is ConnectException, is UnknownHostException -> {
                    errorCode = ErrorStatus.NETWORK_ERROR
                    errorMsg = "网络连接异常"
                }
                is HttpException -> {
                    errorCode = ErrorStatus.SERVER_ERROR
                    // For example, an HTTP 500 gives SERVER_ERROR (1003), with 500 inside the
                    // parentheses.
                    errorMsg = "服务器异常（" + e.code() + "）"
                }
                is JsonParseException, is JSONException, is ParseException -> {
                    errorCode = ErrorStatus.API_ERROR
                    errorMsg = "数据解析异常"
                }
                else -> {
                    errorCode = ErrorStatus.UNKNOWN_ERROR
                    errorMsg = "未知错误"
                }
            }
            return errorMsg
        }
    }
}
