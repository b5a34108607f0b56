/*
 * Tests the AppUtils start-up helpers under Robolectric: WebView debugging in a release build for
 * a signed-in user, the stored list of app versions, a failed feature-toggle sync, and how the
 * startup task runner handles errors. SignedInApp saves an account before LiteApp's own start.
 * DebugSwitchWebView is a shadow that records the last value passed to
 * WebView.setWebContentsDebuggingEnabled, so a test can read it afterwards.
 */
package com.vk.utils

import android.webkit.WebView
import com.dalsaza.lite.LiteApp
import com.dalsaza.lite.TestApi
import com.dalsaza.lite.auth.VKAccount
import com.dalsaza.lite.auth.VKAccountManager
import com.vk.bridges.AuthBridge
import com.vk.core.util.AppContextHolder
import com.vk.core.preference.Preference
import com.vk.core.util.TimeLogger
import com.vk.metrics.eventtracking.VkTracker
import com.vk.toggle.FeatureManager
import com.vk.utils.AppUtils.StartupTaskRunner.StartupTask
import common.core.utils.build.BuildInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.util.Collections

/** An app whose user signed in on an earlier start, so the logger starts logged in. */
class SignedInApp : LiteApp() {
    override fun onCreate() {
        AppContextHolder.context = this
        // Saved before super.onCreate, so whatever the app sets up there already finds a stored
        // account.
        VKAccountManager.save(VKAccount(1, "Me", "token"))
        super.onCreate()
    }
}

/** Keeps the last WebView debugging switch, which the stock shadow drops. */
@Implements(WebView::class)
class DebugSwitchWebView {
    companion object {
        /**
         * Stays null when the switch is never called, which assertEquals(false, ...) tells apart
         * from a call made with false.
         */
        var debugging: Boolean? = null

        @JvmStatic
        @Implementation
        fun setWebContentsDebuggingEnabled(enabled: Boolean) {
            debugging = enabled
        }
    }
}

@RunWith(RobolectricTestRunner::class)
class AppUtilsTest {
    @Test
    @Config(application = SignedInApp::class, shadows = [DebugSwitchWebView::class])
    fun releaseBuildKeepsWebViewDebuggingOffForASignedInUser() {
        assertTrue(BuildInfo.isRelease() && AuthBridge.get().getAccount().isLoggedIn())
        assertEquals(false, DebugSwitchWebView.debugging)
    }

    @Test
    fun emptyVersionsGetTheCurrentOne() {
        val current = BuildInfo.getAppVersion().toString()
        val versions = { Preference.getSharedPreferences().getString("app_update_versions", "") }
        TestApi.await { versions() == current } // the app's start found none stored
        AppUtils.scheduleStartupTask() // the same version again changes nothing
        Thread.sleep(100)
        assertEquals(current, versions())
    }

    @Test
    fun failedSyncGoesToTheErrorHandlerNotOnSynced() {
        // A server that is started and at once stopped gives no answer, so the sync started below
        // fails.
        TestApi.start().stop()
        FeatureManager.setSyncState(FeatureManager.Sync.Needed)
        var synced = false
        AppUtils.updateFeatureToggleManager { synced = true }
        // The sync state is cleared as soon as the update begins and set back to needed only once
        // the request has failed; onSynced must never run.
        assertFalse(FeatureManager.isSyncNeeded())
        TestApi.await { FeatureManager.isSyncNeeded() }
        assertFalse(synced)
    }

    @Test
    fun throwingTaskIsReportedAndTheOthersRun() {
        // Both runner paths, runAll(false) and runAll(true), must give the same outcome.
        for (newArch in listOf(false, true)) {
            val ran = Collections.synchronizedList(ArrayList<String>())
            val boom = IllegalStateException("boom $newArch")
            AppUtils.StartupTaskRunner(TimeLogger()).apply {
                addBeforeTask(StartupTask("a") { ran += "a" })
                addMainTask(StartupTask("b") { throw boom })
                addMainTask(StartupTask("c") { Thread.sleep(50); ran += "c" })
                addAfterTask(StartupTask("d") { ran += "d" })
            }.runAll(newArch)
            assertEquals(listOf("a", "c", "d"), ran)
            // The exception that task b throws must reach VkTracker, while c, which sleeps 50 ms,
            // still finishes and d runs after it.
            assertTrue(boom in VkTracker.loggedExceptions)
        }
    }
}
