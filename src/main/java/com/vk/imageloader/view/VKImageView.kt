package com.vk.imageloader.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.ImageView
import com.vk.core.concurrent.VkExecutors
import java.net.HttpURLConnection
import java.net.URL

/** An ImageView that loads a URL: local file, content and resource URIs at once, http(s) on a background thread. */
open class VKImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ImageView(context, attrs) {
    /** The URL last asked for; a download that ends after another load is dropped. */
    var url: String? = null
        private set

    fun load(url: String?) {
        this.url = url
        setImageDrawable(null)
        val uri = url?.let(Uri::parse) ?: return
        if (uri.scheme != "http" && uri.scheme != "https") {
            setImageURI(uri)
            return
        }
        VkExecutors.ioExecutor().execute {
            val bitmap = runCatching { download(url) }.getOrNull()
            Handler(Looper.getMainLooper()).post { if (this.url == url) setImageBitmap(bitmap) }
        }
    }

    private fun download(url: String): Bitmap? {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            return connection.inputStream.use(BitmapFactory::decodeStream)
        } finally {
            connection.disconnect()
        }
    }
}
