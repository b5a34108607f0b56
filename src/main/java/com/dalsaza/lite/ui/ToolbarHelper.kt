package com.dalsaza.lite.ui

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

object ToolbarHelper {
    /** Gives the fragment's toolbar a back arrow that goes back, or none when there is nowhere to go back to. */
    @JvmStatic
    fun setup(fragment: Fragment) {
        val toolbar = fragment.view?.let { findToolbar(it) } ?: return
        if (shouldHideNavigationIcon(fragment, toolbar)) {
            toolbar.navigationIcon = null
        } else {
            toolbar.setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material)
            toolbar.setNavigationOnClickListener { fragment.activity?.onBackPressed() }
        }
    }

    /** True when the fragment is the first screen of its task, so a back arrow would lead nowhere. */
    @JvmStatic
    fun shouldHideNavigationIcon(fragment: Fragment, toolbar: Toolbar?): Boolean {
        val activity = fragment.activity ?: return false
        return toolbar != null && activity.isTaskRoot && fragment.parentFragmentManager.backStackEntryCount == 0
    }

    private fun findToolbar(view: View): Toolbar? = when (view) {
        is Toolbar -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findToolbar(view.getChildAt(it)) }
        else -> null
    }
}
