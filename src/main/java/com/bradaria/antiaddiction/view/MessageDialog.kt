package com.bradaria.antiaddiction.view

import android.app.Activity
import android.app.AlertDialog

/**
 * A message with one confirm button; with finish true, confirming also closes the activity.
 */
object MessageDialog {
    fun InitDialog(activity: Activity?, msg: String, finish: Boolean): AlertDialog =
        AlertDialog.Builder(activity).setMessage(msg).setCancelable(false)
            .setPositiveButton("确定") { _, _ -> if (finish) activity!!.finish() }.create()
}
