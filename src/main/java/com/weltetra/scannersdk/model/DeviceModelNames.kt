package com.weltetra.scannersdk.model

/**
 * Kotlin form of DeviceModelIdKt.displayName: the English fallback display name of a model.
 */
fun DeviceModelId.displayName(): String = DeviceModelIdKt.displayName(this)
