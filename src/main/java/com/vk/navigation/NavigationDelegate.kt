package com.vk.navigation

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/** Navigation state of the host activity: its listeners and saved state. */
open class NavigationDelegate(val activity: FragmentActivity) {
    private val dialogStackListeners = LinkedHashSet<DialogStackChangeListener>()
    private val dismissed = LinkedHashSet<Dismissed>()
    private var savedState: Bundle? = null

    fun restoreState(bundle: Bundle?) {
        savedState = bundle
    }

    fun addDialogStackListener(l: DialogStackChangeListener) {
        dialogStackListeners.add(l)
    }

    fun removeDialogStackListener(l: DialogStackChangeListener) {
        dialogStackListeners.remove(l)
    }

    fun addDismissed(d: Dismissed) {
        dismissed.add(d)
    }

    fun removeDismissed(d: Dismissed) {
        dismissed.remove(d)
    }

    /** Tells the dismiss listeners that the host screen goes away. */
    fun dispatchDismiss() {
        dismissed.toList().forEach { it.dismiss() }
    }

    /** Each screen is the root of its own host activity, so nothing is nested unless the task has more. */
    fun isNested(fragment: Fragment): Boolean = !activity.isTaskRoot

    /** The app has no side menu: the menu is the task's root screen. */
    fun openMenu() {
        if (!activity.isTaskRoot) activity.finish()
    }
}

interface NavigationDelegateProvider {
    fun getNavigationDelegate(): NavigationDelegate
}

interface NavigationDelegateActivity {
    fun handleNavigationClick()
}

interface DialogStackChangeListener

fun interface Dismissed {
    fun dismiss()
}

interface ScrolledToTop {
    fun scrollToTop(): Boolean
}
