package com.weltetra.scannersdk.model

/**
 * One capability domain of a device model.
 *
 * @property key Key of the domain.
 * @property displayName Text of the domain.
 * @property localizationKey Key used to localize the domain name.
 * @property sortOrder Position of the domain in a list.
 * @property visibleByDefault Whether the domain is shown without asking.
 */
data class CapabilityDomain(
    val key: String,
    val displayName: String,
    val localizationKey: String,
    val sortOrder: Int,
    val visibleByDefault: Boolean,
)
