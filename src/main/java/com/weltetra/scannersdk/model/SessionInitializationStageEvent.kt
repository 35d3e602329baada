/*
 * Records one stage of a session initialization, tied to a session, device, model key and trace
 * ID, with its outcome, error code and an optional message that defaults to null.
 */
package com.weltetra.scannersdk.model

data class SessionInitializationStageEvent(
    val sessionHandle: Long,
    val deviceId: String,
    val selectedModelKey: String,
    val stage: SessionInitializationStage,
    val timestampMs: Long,
    val traceId: Long,
    val success: Boolean,
    val errorCode: Int,
    val message: String? = null,
)
