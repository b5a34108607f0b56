/*
 * Forwards API success, error and failure measurements, and the on/off switches for API change
 * collection, to one shared session; each call does nothing while that session is null.
 */
package com.vk.vigo

import vigo.sdk.VigoSession

object VigoApi {

    fun collectApiChangesOff() {
        session?.collectApiChangesOFF()
    }

    fun reportSuccessApi(apiId: Byte, status: Int, code: Int, time: Long, info: String) {
        session?.addSuccessApiMeasurement(apiId, status, code, time, info)
    }

    fun reportErrorApi(apiId: Byte, status: Int, code: Int, info: String) {
        session?.addErrorApiMeasurement(apiId, status, code, info)
    }

    fun countFailedApi(apiId: Byte, info: String) {
        session?.countFailedApiMeasurement(apiId, info)
    }

    fun collectApiChangesOn() {
        session?.collectApiChangesON()
    }

    /**
     * Built once, on first access; if Vigo is disabled at that moment it stays null for this
     * object's lifetime and every later report is dropped.
     */
    val session: VigoSession? by lazy {
        if (Vigo.isEnabled()) {
            Vigo.sessionBuilder().build(Vigo.SVCID.S_5D18.code)
        } else {
            null
        }
    }
}
