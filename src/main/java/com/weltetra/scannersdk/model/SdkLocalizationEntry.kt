/*
 * Pairs a lookup key and locale with its text.
 */
package com.weltetra.scannersdk.model

data class SdkLocalizationEntry(
    val key: String,
    val locale: String,
    val text: String,
)
