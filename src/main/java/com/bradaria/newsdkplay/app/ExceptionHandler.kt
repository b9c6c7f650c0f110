/*
 * Single-method hook that receives an exception for the SDK's error handling.
 */
package com.bradaria.newsdkplay.app

interface ExceptionHandler {
    fun handle(ex:Exception)
}
