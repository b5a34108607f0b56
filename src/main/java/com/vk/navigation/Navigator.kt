/*
 * Opens fragment screens by starting MainActivity with the fragment's class name and argument
 * bundle as extras, and fragmentOf turns such an intent back into a fragment. Builder subclasses
 * fill args first; go, goFrom and startForResult all send the same intent.
 */
package com.vk.navigation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.dalsaza.lite.MainActivity

/** Opens a fragment screen: its class and arguments go into an intent for the host activity. */
open class Navigator @JvmOverloads constructor(
    private val fragmentClass: Class<out Fragment>,
    @JvmField protected val args: Bundle = Bundle()
) {
    fun intent(context: Context): Intent = Intent(context, MainActivity::class.java)
        .putExtra(KEY_CLASS, fragmentClass.name)
        .putExtra(KEY_ARGS, args)

    open fun go(context: Context) {
        val intent = intent(context)
        // Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called from a context that
        // is not an activity.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    fun goFrom(fragment: Fragment) {
        // Does nothing when the fragment is not attached to an activity.
        fragment.activity?.let { go(it) }
    }

    fun startForResult(fragment: Fragment, requestCode: Int) {
        fragment.startActivityForResult(intent(fragment.requireContext()), requestCode)
    }

    companion object {
        const val KEY_CLASS = "navigator_fragment_class"
        const val KEY_ARGS = "navigator_fragment_args"

        /** The fragment an intent of [intent] names, with its arguments, or null. */
        @JvmStatic
        fun fragmentOf(intent: Intent): Fragment? {
            val name = intent.getStringExtra(KEY_CLASS) ?: return null
            // The named class needs an accessible no-argument constructor; an unknown class name
            // throws instead of returning null.
            return (Class.forName(name).getDeclaredConstructor().newInstance() as Fragment).apply {
                arguments = intent.getBundleExtra(KEY_ARGS)
            }
        }
    }
}
