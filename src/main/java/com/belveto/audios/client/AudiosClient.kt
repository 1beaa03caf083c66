/*
 * Builds one HTTP request step by step and passes the response body, as a string, to a success or
 * an error callback. Each setter stores its value and returns the same Request. Any of the four
 * send methods then calls sendRequest. That method answers from the shared application cache if
 * caching is on and the URL has a non-blank entry. Otherwise it hands the request to HttpUtil with
 * a JSON or text handler, and JSON successes are written back under the URL.
 */
package com.belveto.audios.client

import com.loopj.android.http.AsyncHttpResponseHandler
import com.loopj.android.http.JsonHttpResponseHandler
import com.loopj.android.http.RequestParams
import com.loopj.android.http.TextHttpResponseHandler
import com.ixsadex.android.audios.AudiosApplication
import com.ixsadex.android.audios.utils.HttpUtil
import cz.msebera.android.httpclient.Header
import org.apache.commons.lang3.StringUtils
import org.json.JSONArray
import org.json.JSONObject

class AudiosClient {

    /**
     * The url is the only cache key, so different headers or params for the same url share one
     * cache entry.
     */
    class Request(var url: String) {
        private var headers: Map<String, String> = mapOf()
        private var params: RequestParams? = null
        private var success: ((String) -> Unit)? = null
        private var error: ((String) -> Unit)? = null
        /**
         * Stays true unless noCache is called before sending, so by default a request both reads
         * from and writes to the cache.
         */
        private var useCache = true

        fun headers(headers: Map<String, String>): Request {
            this.headers = headers
            return this
        }

        fun params(params: RequestParams): Request {
            this.params = params
            return this
        }

        fun success(success: (String) -> Unit): Request {
            this.success = success
            return this
        }

        fun error(error: (String) -> Unit): Request {
            this.error = error
            return this
        }

        /**
         * Turns off both the cache read in sendRequest and the cache write in the JSON success
         * handlers.
         */
        fun noCache(): Request {
            this.useCache = false
            return this

        }

        fun getJson() {
            sendRequest("GET", jsonResponseHandler)
        }

        fun getText() {
            sendRequest("GET", textResponseHandler)
        }

        fun postJson() {
            sendRequest("POST", jsonResponseHandler)
        }

        fun postText() {
            sendRequest("POST", textResponseHandler)
        }

        private fun sendRequest(type: String, responseHandler: AsyncHttpResponseHandler) {
            // The lookup runs even when useCache is false, and the result is then ignored. On a
            // hit, success runs synchronously inside this call and no request is sent.
            val cachedResponse: String? = AudiosApplication.cache.get(url) as String?
            if (useCache && StringUtils.isNotBlank(cachedResponse))
                success?.invoke(cachedResponse!!)
            else if (type == "GET")
                HttpUtil.get(url, headers, params, responseHandler)
            else HttpUtil.post(url, headers, params, responseHandler);
        }

        /**
         * The failure overloads pass only the body text to error; the status code and the
         * throwable are dropped.
         */
        val jsonResponseHandler: JsonHttpResponseHandler = object : JsonHttpResponseHandler() {
            override fun onFailure(
                statusCode: Int,
                headers: Array<out Header>?,
                throwable: Throwable,
                errorResponse: JSONObject?
            ) {
                error?.invoke(errorResponse.toString())
            }

            override fun onFailure(
                statusCode: Int,
                headers: Array<out Header>?,
                responseString: String?,
                throwable: Throwable
            ) {
                error?.invoke(responseString.toString())
            }

            override fun onSuccess(
                statusCode: Int,
                headers: Array<out Header>?,
                response: JSONArray?
            ) {
                // Array and object bodies are both cached as their JSON text, so a later cache hit
                // gives success the same string as the network call did.
                if (useCache)
                    AudiosApplication.cache.set(url, response!!.toString())
                success?.invoke(response!!.toString())
            }

            override fun onSuccess(
                statusCode: Int,
                headers: Array<out Header>?,
                response: JSONObject?
            ) {
                if (useCache)
                    AudiosApplication.cache.set(url, response!!.toString())
                success?.invoke(response!!.toString())
            }
        }

        /**
         * Text bodies are passed to success as they are and are never written to the cache.
         */
        val textResponseHandler: TextHttpResponseHandler = object : TextHttpResponseHandler() {
            override fun onSuccess(statusCode: Int, headers: Array<out Header>?, responseString: String?) {
                success?.invoke(responseString.toString())
            }

            override fun onFailure(
                statusCode: Int,
                headers: Array<out Header>?,
                responseString: String?,
                throwable: Throwable?
            ) {
                // A null body arrives as "null".
                error?.invoke(responseString.toString())
            }
        }
    }

}
