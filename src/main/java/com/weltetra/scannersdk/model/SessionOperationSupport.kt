/*
 * Holds seven flags telling which session operations are supported, and renders them as one
 * readable line for display or logging.
 */
package com.weltetra.scannersdk.model

data class SessionOperationSupport(
    val supportsRefreshInfo: Boolean,
    val supportsInitializeSession: Boolean,
    val supportsGetBatteryInfo: Boolean,
    val supportsApplyDataRule: Boolean,
    val supportsTriggerScan: Boolean,
    val supportsSetAckBeepEnabled: Boolean,
    val supportsSetVibrationEnabled: Boolean,
) {
    /**
     * This getter has no backing field, so the string is rebuilt from the current flags on each
     * read. The flags always appear in the same fixed order, joined by " / ", and each value
     * prints as true or false. For example, with only refreshInfo supported the output starts
     * "refreshInfo=true / initializeSession=false / getBatteryInfo=false" and ends
     * "setVibrationEnabled=false".
     */
    val displaySummary: String
        get() =
            buildString {
                append("refreshInfo=")
                append(supportsRefreshInfo)
                append(" / initializeSession=")
                append(supportsInitializeSession)
                append(" / getBatteryInfo=")
                append(supportsGetBatteryInfo)
                append(" / applyDataRule=")
                append(supportsApplyDataRule)
                append(" / triggerScan=")
                append(supportsTriggerScan)
                append(" / setAckBeepEnabled=")
                append(supportsSetAckBeepEnabled)
                append(" / setVibrationEnabled=")
                append(supportsSetVibrationEnabled)
            }
}
