package com.bradaria.sdkplay.open.callback

import org.json.JSONObject

/**
 * The answer of a server call: its JSON, or an error code and message.
 */
interface Callback {
    fun succeed(jsonObject: JSONObject?)
    fun failed(code: String, msg: String)
}
