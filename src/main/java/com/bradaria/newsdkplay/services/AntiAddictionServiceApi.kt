/*
 * The anti-addiction server's paths; RemoteServiceBuilder keys each by its enum name, and post
 * looks it up under that name.
 */
package com.bradaria.newsdkplay.services

/**
 * The anti-addiction server's paths.
 */
enum class AntiAddictionServiceApi(val path: String) {
    RealNameAuthStatus("/anti/status"),
    RealNameAuth("/anti/auth"),
    HolidayCheck("/anti/holiday")
}
