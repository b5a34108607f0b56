package com.vk.utils

import com.dalsaza.lite.TestApi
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
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
class AppUtilsTest {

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
        TestApi.start().stop()
        FeatureManager.setSyncState(FeatureManager.Sync.Needed)
        var synced = false
        AppUtils.updateFeatureToggleManager { synced = true }
        assertFalse(FeatureManager.isSyncNeeded())
        TestApi.await { FeatureManager.isSyncNeeded() }
        assertFalse(synced)
    }

    @Test
    fun throwingTaskIsReportedAndTheOthersRun() {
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
            assertTrue(boom in VkTracker.loggedExceptions)
        }
    }
}
