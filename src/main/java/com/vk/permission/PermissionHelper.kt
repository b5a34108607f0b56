package com.vk.permission

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

object PermissionHelper {
    val cameraPermissions = arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    val storagePermissions = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    fun getContactsPermissions(): Array<String> = arrayOf(Manifest.permission.READ_CONTACTS)

    /**
     * Runs [successAction] when all of [item] are granted, asking through the activity first if
     * needed; the activity's permission result reaches a helper fragment. On denial, [failAction]
     * runs after showing [rationaleRes] (while the system will still ask) or offering the app
     * settings with [settingsRes] (once it won't). Without a FragmentActivity, [failAction] runs.
     */
    fun requestPermissions(
        context: Activity?,
        item: Array<String>,
        rationaleRes: Int = 0,
        settingsRes: Int = 0,
        successAction: () -> Unit,
        failAction: () -> Unit
    ) {
        val activity = context as? FragmentActivity ?: return failAction()
        if (item.all { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED }) {
            return successAction()
        }
        val fragment = RequestFragment()
        fragment.permissions = item
        fragment.onResult = { granted ->
            if (granted) {
                successAction()
            } else {
                explainDenial(activity, item, rationaleRes, settingsRes)
                failAction()
            }
        }
        activity.supportFragmentManager.beginTransaction().add(fragment, "permission_request").commitAllowingStateLoss()
    }

    private fun explainDenial(activity: Activity, permissions: Array<String>, rationaleRes: Int, settingsRes: Int) {
        if (activity.isFinishing) return
        val askAgain = permissions.any { ActivityCompat.shouldShowRequestPermissionRationale(activity, it) }
        if (askAgain && rationaleRes != 0) {
            Toast.makeText(activity, rationaleRes, Toast.LENGTH_LONG).show()
        } else if (!askAgain && settingsRes != 0) {
            AlertDialog.Builder(activity)
                .setMessage(settingsRes)
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    activity.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null)))
                }
                .setNegativeButton(android.R.string.cancel, null)
                .show()
        }
    }

    /** Asks for the permissions once it is created and removes itself when the answer comes. */
    internal class RequestFragment : Fragment() {
        var permissions: Array<String> = emptyArray()
        var onResult: ((Boolean) -> Unit)? = null

        @Suppress("DEPRECATION")
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // Recreated without its request (the callback does not survive): nothing to ask.
            if (onResult == null) remove() else requestPermissions(permissions, 1)
        }

        @Suppress("OVERRIDE_DEPRECATION")
        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
            val result = onResult ?: return
            onResult = null
            remove()
            result(grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
        }

        private fun remove() {
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        }
    }
}
