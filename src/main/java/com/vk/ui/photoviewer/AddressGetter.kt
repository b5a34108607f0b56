package com.vk.ui.photoviewer

import android.content.Context
import android.location.Geocoder
import com.vk.dto.photo.Photo
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object AddressGetter {
    /**
     * The address at the photo's coordinates (the coordinates themselves when none is found),
     * looked up in the background, delivered on the main thread and kept on the photo.
     */
    @JvmStatic
    fun getAddress(context: Context, photo: Photo): Observable<String> {
        val lat = photo.latitude
        val lon = photo.longitude
        return Observable.fromCallable {
            val found = try {
                @Suppress("DEPRECATION")
                Geocoder(context).getFromLocation(lat, lon, 1)?.firstOrNull()?.getAddressLine(0)
            } catch (e: Exception) {
                null
            }
            found ?: "$lat, $lon"
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { photo.address = it }
    }
}
