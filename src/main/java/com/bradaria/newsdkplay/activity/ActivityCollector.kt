package com.bradaria.newsdkplay.activity

import android.app.Activity

/**
 * The SDK's open screens, so that a service can close one by its class name.
 */
object ActivityCollector {
    private val activities = mutableListOf<Activity>()

    fun addActivity(activity: Activity) {
        activities.add(activity)
    }

    fun removeActivity(activity: Activity) {
        activities.remove(activity)
    }

    fun finishOneActivity(className: String) {
        activities.filter { it.javaClass.name == className }.forEach { it.finish() }
    }
}
