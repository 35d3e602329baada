package com.weltetra.scannersdk.model

/**
 * Battery level of the connected scanner, in percent.
 */
data class BatteryInfo(
    val percent: Int,
)
