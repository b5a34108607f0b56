package com.vk.webapp.consts

/** Mini apps of the platform by their ids. */
class WebAppScreenNames {
    object AppIds {
        const val APP_ID_EXPERT_CARD = 7171491
    }

    companion object {
        fun getUrl(appId: Int): String = "https://vk.com/app$appId"
    }
}
