// A stand-in for Google Play services' API client (the services are not on this device): it only
// remembers which APIs it was built with and whether it is connected.
package com.google.android.gms.common.api

import android.content.Context

/** An API of the services. */
class Api(val name: String)

class GoogleApiClient private constructor(val apis: List<Api>) {
    var isConnected = false
        private set

    fun connect() {
        isConnected = true
    }

    fun disconnect() {
        isConnected = false
    }

    class Builder(context: Context?) {
        private val apis = ArrayList<Api>()

        fun addApi(api: Api) = apply { apis += api }

        fun build() = GoogleApiClient(apis)
    }
}
