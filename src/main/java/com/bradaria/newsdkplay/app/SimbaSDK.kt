/*
 * Public entry point that exposes the SDKServicesManager singleton only through the SimbaSdkAPI
 * interface.
 */
package com.bradaria.newsdkplay.app

import kotlin.jvm.JvmStatic

class SimbaSDK private constructor(){
     companion  object{
         @JvmStatic
         private val sdkServicesManager=SDKServicesManager.getInstance()
         private val simbaSdkAPI: SimbaSdkAPI = sdkServicesManager
         @JvmStatic
         fun getSimbaSdkAPI(): SimbaSdkAPI {
             return simbaSdkAPI
         }
    }
}
