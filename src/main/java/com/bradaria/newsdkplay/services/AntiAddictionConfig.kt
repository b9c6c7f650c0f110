/*
 * Mutable anti-addiction state: user age, forced flag and an optional real-name callback.
 */
package com.bradaria.newsdkplay.services

import com.bradaria.newsdkplay.app.RealNameAuthCallback

data class AntiAddictionConfig(var userAge: Int, var forced: Boolean, var authCallback: RealNameAuthCallback?)
