package com.vk.core.fragments

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment

/** Base of the app's fragment screens, each hosted alone by the launcher activity. */
abstract class FragmentImpl : Fragment() {

    /** True when the fragment handled the back press itself. */
    open fun onBackPressed(): Boolean = false

    fun finish() {
        activity?.finish()
    }

    /** Closes the screen, handing the result to the screen that started it for a result. */
    fun finish(resultCode: Int, data: Intent?) {
        activity?.setResult(resultCode, data)
        finish()
    }

    /** Gets the saved navigation state when the screen is restored. */
    open fun onNavigationRestore(bundle: Bundle?) {}

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        if (savedInstanceState != null) onNavigationRestore(savedInstanceState)
    }
}
