// A stand-in for Google Play services' App Indexing (not on this device): it records the pages
// reported as viewed until their view ends.
package com.google.android.gms.appindexing

import android.app.Activity
import android.net.Uri
import com.google.android.gms.common.api.Api
import com.google.android.gms.common.api.GoogleApiClient

object AppIndex {
    @JvmField
    val API = Api("AppIndex.API")

    @JvmField
    val AppIndexApi = AppIndexApi()
}

class AppIndexApi {
    /** One page in view: its app link, title and web link. */
    class View(val appUri: Uri, val title: String, val webUri: Uri)

    val views = ArrayList<View>()

    fun view(client: GoogleApiClient, activity: Activity?, appUri: Uri, title: String, webUri: Uri, outLinks: List<*>) {
        views += View(appUri, title, webUri)
    }

    fun viewEnd(client: GoogleApiClient, activity: Activity?, appUri: Uri) {
        views.removeAll { it.appUri == appUri }
    }
}
