/*
 * Runs one HTTP call with OkHttp on the IO dispatcher and returns "status&&body", for example
 * "200&&{...}", so callers split it at the first "&&". A 4xx or 5xx reply comes back inside that
 * string; only transport errors throw, as an IOException.
 */
package com.bradaria.newsdkplay

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Headers
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

/**
 * Sends one request off the main thread and answers "status&&body"; a network error is thrown.
 */
class OkHttpWrapper {
    companion object {
        private val client = OkHttpClient()
    }

    suspend fun exchange(url: String, method: String, json: String, headers: Headers?): String = withContext(Dispatchers.IO) {
        // OkHttp refuses a request body on GET, so json is ignored for that method.
        val body = if (method == "GET") null else RequestBody.create(MediaType.get("application/json; charset=utf-8"), json)
        val builder = Request.Builder().url(url).method(method, body)
        if (headers != null) builder.headers(headers)
        client.newCall(builder.build()).execute().use { "${it.code()}&&${it.body()!!.string()}" }
    }
}
