package ru.dalsaza.lite.hooks

import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import com.dalsaza.lite.R

object PostViewHook {
    /** Makes the links of the photo viewer panel's description clickable. */
    @JvmStatic
    fun injectPhotoViewer(panel: View) {
        panel.findViewById<TextView>(R.id.photo_viewer_descr).movementMethod = LinkMovementMethod.getInstance()
    }
}
