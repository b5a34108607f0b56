// Stand-in for the Twitter sign-in SDK (a sign-in service): the login runs as an activity started for
// result, and the result intent ("token", "secret", "user_id", "user_name"; or "error") is turned into the
// callback, so a test can answer it as the service would.
package com.twitter.sdk.android.core

import android.content.Context

open class TwitterException(message: String?) : RuntimeException(message)

class TwitterAuthException(message: String?) : TwitterException(message)

class TwitterSession(val authToken: String, val authSecret: String, val userId: Long, val userName: String?)

class Result<T>(@JvmField val data: T)

abstract class Callback<T> {
    abstract fun success(result: Result<T>)
    abstract fun failure(exception: TwitterException)
}

interface Logger

class DefaultLogger(val logLevel: Int) : Logger

class TwitterAuthConfig(val consumerKey: String, val consumerSecret: String)

class TwitterConfig private constructor(val context: Context, val authConfig: TwitterAuthConfig?) {
    class Builder(private val context: Context) {
        private var authConfig: TwitterAuthConfig? = null

        fun logger(logger: Logger): Builder = this

        fun twitterAuthConfig(config: TwitterAuthConfig): Builder = apply { authConfig = config }

        fun build(): TwitterConfig = TwitterConfig(context.applicationContext, authConfig)
    }
}

object Twitter {
    var config: TwitterConfig? = null
        private set

    @JvmStatic
    fun initialize(config: TwitterConfig) {
        this.config = config
    }
}
