/*
 * Base for the SDK's screens. onCreate registers the activity with ActivityCollector and installs
 * an empty vertical LinearLayout; onDestroy unregisters it, so finishOneActivity can reach every
 * live screen. Subclasses call text, field and button after super.onCreate, and each appends its
 * view below the previous one, in call order.
 */
package com.bradaria.newsdkplay.activity

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

/**
 * An SDK screen: joins ActivityCollector while it lives and builds its few views in code, one under another.
 */
open class BaseActivity : Activity() {
    /**
     * Set in onCreate, so a helper called before super.onCreate would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var layout: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityCollector.addActivity(this)
        layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        setContentView(layout)
    }

    override fun onDestroy() {
        ActivityCollector.removeActivity(this)
        super.onDestroy()
    }

    protected fun text(text: String) = TextView(this).also { it.text = text; layout.addView(it) }

    protected fun field(hint: String) = EditText(this).also { it.hint = hint; layout.addView(it) }

    protected fun button(text: String, onClick: () -> Unit) =
        Button(this).also { it.text = text; it.setOnClickListener { onClick() }; layout.addView(it) }

    protected fun toast(msg: String) = Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
}
