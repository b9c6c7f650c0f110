package com.bradaria.newsdkplay.services

/** Whether today is a legal holiday. */
data class HolidayResult(val isLegal: Boolean)

/** A token pair from the login server. */
data class TokenResult(val accessToken: String, val refreshToken: String)

/** The signed-in user. */
data class UserResult(val userId: String, val accessToken: String, val refreshToken: String, val tourist: Boolean)

/** The order of a payment. */
data class PayResult(val outTradeNo: String)
