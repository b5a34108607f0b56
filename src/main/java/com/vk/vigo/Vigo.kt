package com.vk.vigo

import com.vk.toggle.FeatureManager
import com.vk.toggle.Features
import vigo.sdk.VigoSession

/** Entry to the Vigo analytics SDK; on while the server's "vigo" feature toggle is. */
object Vigo {
    enum class SVCID(val code: String) {
        S_5D18("5d18"), S_5D19("5d19"), S_5D22("5d22"), S_5D60("5d60"), S_5D61("5d61"), S_5D62("5d62")
    }

    fun isEnabled(): Boolean = FeatureManager.isEnabled(Features.Type.FEATURE_VIGO)

    fun sessionBuilder(): VigoSession.Builder = VigoSession.Builder()
}
