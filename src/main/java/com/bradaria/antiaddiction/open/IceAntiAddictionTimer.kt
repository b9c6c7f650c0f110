package com.bradaria.antiaddiction.open

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.bradaria.antiaddiction.view.MessageDialog
import com.bradaria.newsdkplay.app.SDKServicesManager
import java.util.Calendar
import java.util.TimeZone

/**
 * Play time of a minor: none from 22:00 to 08:00 and at most 90 minutes from start, by Beijing time or,
 * after useLocalTime(true), the device's. When it runs out a dialog closes the game's activity.
 */
class IceAntiAddictionTimer(private val activity: Activity, private val age: Int) {
    fun start() {
        if (age >= 18) return
        val zone = if (SDKServicesManager.getInstance().initService().isUseLocalTime) TimeZone.getDefault() else TimeZone.getTimeZone("Asia/Shanghai")
        val now = Calendar.getInstance(zone)
        val curfew = (now.clone() as Calendar).apply {
            set(Calendar.HOUR_OF_DAY, 22)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
        }
        val left = if (now.get(Calendar.HOUR_OF_DAY) < 8) 0 else minOf(90 * 60 * 1000L, curfew.timeInMillis - now.timeInMillis)
        Handler(Looper.getMainLooper()).postDelayed({
            MessageDialog.InitDialog(activity, "您是未成年人，当前不可游戏，请注意休息", true).show()
        }, maxOf(left, 0))
    }
}
