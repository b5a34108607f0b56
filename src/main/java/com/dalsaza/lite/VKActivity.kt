package com.dalsaza.lite

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat

/** Base activity of the app; it pads its content for the system bars unless a screen does that itself. */
open class VKActivity : AppCompatActivity() {

    fun setWindowInsetsHandlingEnabled(enabled: Boolean) {
        val content = findViewById<android.view.View>(android.R.id.content) ?: return
        ViewCompat.setOnApplyWindowInsetsListener(content) { v, insets ->
            if (enabled) v.setPadding(0, insets.systemWindowInsetTop, 0, insets.systemWindowInsetBottom)
            else v.setPadding(0, 0, 0, 0)
            insets
        }
        ViewCompat.requestApplyInsets(content)
    }
}
