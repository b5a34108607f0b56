package com.dalsaza.lite

import android.app.Application
import com.vk.core.util.AppContextHolder
import com.vk.stat.Stat
import com.vk.utils.ApiEventSender

class LiteApp : Application() {
    override fun onCreate() {
        super.onCreate()
        AppContextHolder.context = this
        Stat.setEventSender(ApiEventSender())
    }
}
