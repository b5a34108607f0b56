/*
 * Hosts one fragment in a full-screen frame. On first creation it adds the fragment that the
 * launch intent describes, or a profile screen when the intent describes none, and back presses
 * reach that fragment before the activity.
 */
package com.dalsaza.lite

import android.os.Bundle
import android.widget.FrameLayout
import com.vk.core.fragments.FragmentImpl
import com.vk.navigation.NavigationDelegate
import com.vk.navigation.NavigationDelegateActivity
import com.vk.navigation.NavigationDelegateProvider
import com.vk.navigation.Navigator
import com.vk.profile.ui.BaseProfileFragment

/** The launcher: hosts the fragment screen that its intent names (see Navigator). */
class MainActivity : VKActivity(), NavigationDelegateProvider, NavigationDelegateActivity {
    private val delegate by lazy { NavigationDelegate(this) }

    override fun getNavigationDelegate(): NavigationDelegate = delegate

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = R.id.fragment_wrapper })
        // After a recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            // An intent that names no screen falls back to the profile builder's intent for id 0.
            val fragment = Navigator.fragmentOf(intent) ?: Navigator.fragmentOf(BaseProfileFragment.ProfileFragmentBuilder(0).intent(this))!!
            supportFragmentManager.beginTransaction().add(R.id.fragment_wrapper, fragment).commitNow()
        }
    }

    override fun handleNavigationClick() {
        onBackPressed()
    }

    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentById(R.id.fragment_wrapper)
        // The activity handles back itself only when the fragment is not a FragmentImpl or its
        // onBackPressed returns false.
        if ((fragment as? FragmentImpl)?.onBackPressed() != true) super.onBackPressed()
    }

    override fun onDestroy() {
        // Only a real finish, not a configuration change, dismisses the navigation delegate.
        if (isFinishing) delegate.dispatchDismiss()
        super.onDestroy()
    }
}
