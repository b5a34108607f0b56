package com.vk.profile.utils

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import com.vk.core.util.Optional
import io.reactivex.Observable

object AddressesUtils {
    /** The last known location of the device; empty without the permission or a fix. */
    @SuppressLint("MissingPermission")
    @JvmStatic
    fun getLocation(context: Context): Observable<Optional<Location>> = Observable.fromCallable {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val allowed = context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
        Optional(if (allowed) manager.getProviders(true).firstNotNullOfOrNull { manager.getLastKnownLocation(it) } else null)
    }
}
